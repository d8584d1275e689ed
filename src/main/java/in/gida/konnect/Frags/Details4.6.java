package in.gida.konnect.Frags;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Details4 {


    HashMap<String, Boolean> lobs;
    Handler handler;
    Details d0;
    public JSONObject data;
    HashMap<String,JSONArray> opts;
    boolean draftFlag = false;

    /**
     * Builds the PAN/GST payload from the gstcon views. With click true only the first group is
     * read and the result is left in cpData under "accounts", with no request sent. Otherwise the
     * whole list is posted as "app4SavePANGST".
     */
    private void savePANGST(boolean click, JSONObject cpData) {

        try {

            cpData.put("custId",data.getString("id"));
            cpData.put("fun", "app4SavePANGST");

            LinearLayout stateLayout, gstNoLayout;
            RelativeLayout gstRow;
            LinearLayout gstcon = (LinearLayout) gi(R.id.gstcon);
            JSONObject pandata, temp = null;
            JSONArray accounts = new JSONArray(), res2 = new JSONArray(), gstNos;
            boolean state, duplicate;
            String gstNo, skey;

            ArrayList<String> states = new ArrayList<>();
            int i,j,k,l;

            for (i = 0; i < opts.get("states").length(); i++)
                states.add(opts.get("states").getString(i));

            // Read by position: the entry at the index of a state's name in opts "states" becomes
            // the required two-character GST prefix, so both lists must stay in the same order and
            // length.
            JSONArray scodes = new JSONArray("[\"35\",\"37\",\"12\",\"18\",\"10\",\"04\",\"22\",\"26\",\"25\",\"07\",\"30\",\"24\",\"06\",\"02\",\"01\",\"20\",\"29\",\"32\",\"31\",\"23\",\"27\",\"14\",\"17\",\"15\",\"13\",\"21\",\"34\",\"03\",\"08\",\"11\",\"33\",\"36\",\"16\",\"09\",\"05\",\"19\"]");
            String sp = "";
            RelativeLayout es1, es2;
            EditText e1, e2;
            String s1, s2, savedPan;

            // Each child of gstcon is one PAN group. Child 0 carries the account id in its tag,
            // child 1 and child 2 are the PAN and confirmation inputs, and children from index 4
            // on alternate between state rows and GST number lists.
            for (i = 0; i < gstcon.getChildCount(); i++) {

                // In click mode only the first group is collected.
                if (click && i > 0) break;

                pandata = new JSONObject();
                stateLayout = (LinearLayout)gstcon.getChildAt(i);
                // The tag has the form "<prefix>_<aid>", so "x_123" yields "123".
                pandata.put("aid", stateLayout.getChildAt(0).getTag().toString().split("_")[1]);

                savedPan = stateLayout.getChildAt(1).getTag().toString();
                // A tag of just "pan" means no PAN is saved yet; "panABCDE1234F" gives the saved
                // PAN "ABCDE1234F".
                savedPan = savedPan.equals("pan") ? null : savedPan.replace("pan","");

                es1 = (RelativeLayout)stateLayout.getChildAt(1);
                e1 = (EditText)es1.getChildAt(0);
                // The display prefix and the placeholder are stripped so an untouched field reads
                // as an empty string.
                s1 = e1.getText().toString().replace("PAN: ","").replace("Tap to edit","").toUpperCase();

                es2 = (RelativeLayout)stateLayout.getChildAt(2);
                e2 = (EditText)es2.getChildAt(0);
                s2 = e2.getText().toString().replace("PAN: ","").replace("Tap to edit","").toUpperCase();

                // A group with an empty PAN is skipped instead of rejected. If every group is
                // empty, the "missing" dialog further down is shown.
                if (s1.length() < 1) continue;

                if (!validatePAN(s1)) {
                    ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.invalidpan, R.string.close, null);
                    d0.scrollToView(stateLayout.getChildAt(i));
                    return;
                }

                // PAN is accepted if it is the saved one or matches the confirmation field
                if ((savedPan != null && savedPan.equals(s1)) || s1.equals(s2)) {
                    pandata.put("pan", s1);
                } else {
                    ((Main) getActivity()).showDialog(R.string.error, R.string.panmismatch, R.string.close, null);
                    d0.scrollToView(stateLayout.getChildAt(i));
                    return;
                }

                res2 = new JSONArray();
                temp = new JSONObject();
                gstNos = new JSONArray();
                state = false;

                // Each state row starts a new entry, and the GST rows after it belong to that
                // state. The state flag stays false after a blank or repeated state, so the GST
                // rows under it are ignored.
                for (j = 4; j < stateLayout.getChildCount(); j++) {
                    skey = stateLayout.getChildAt(j).getTag().toString();
                    if (skey.matches("state.*")) {
                        sp = ((TextView)(((RelativeLayout) stateLayout.getChildAt(j))).getChildAt(0)).getText().toString().replace("State: ", "").replace("Tap to select", "");
                        // After the placeholder is removed, an unselected state is empty, so only
                        // a real name passes the length check.
                        if (sp.length() > 2) {
                            // The previous state is saved before starting a new one, but only if
                            // it collected at least one GST number.
                            if (temp.has("state") && gstNos.length() > 0) {
                                temp.put("gstNos", gstNos);
                                res2.put(temp);
                            }
                            temp = new JSONObject();
                            gstNos = new JSONArray();
                            duplicate = false;
                            for (k = 0; k < res2.length(); k++) {
                                if (res2.getJSONObject(k).getString("state").equals(sp)) {
                                    duplicate = true;
                                    break;
                                }
                            }
                            if (!duplicate) {
                                temp.put("state", sp);
                                // From here s1 holds the state's GST prefix, not the PAN. The PAN
                                // is already stored in pandata, and validateGST checks the
                                // following GST rows against this prefix.
                                s1 = scodes.getString(states.indexOf(sp));
                                state = true;
                            } else state = false;
                        } else state = false;
                    } else if (state && skey.matches("gstNos.*")) {
                        gstNoLayout = (LinearLayout) stateLayout.getChildAt(j);

                        for (k = 0; k < gstNoLayout.getChildCount(); k++) {
                            gstRow = (RelativeLayout) gstNoLayout.getChildAt(k);
                            e1 = (EditText)gstRow.getChildAt(0);
                            gstNo = e1.getText().toString().replace("GST No: ","").replace("Tap to edit","").toUpperCase();

                            // Blank GST rows are skipped without an error.
                            if (gstNo.length() == 0) continue;

                            if (!validateGST(gstNo, s1)) {
                                ((Main) getActivity()).showDialog(R.string.invalidinput, "This GST number is invalid: " + gstNo, R.string.close, null);
                                d0.scrollToView(gstNoLayout.getChildAt(k));
                                return;
                            }

                            duplicate = false;
                            for (l = 0; l < gstNos.length(); l++) {
                                if (gstNos.getString(l).equals(gstNo)) {
                                    duplicate = true;
                                    break;
                                }
                            }

                            // A GST number repeated under the same state is stored once.
                            if (!duplicate) gstNos.put(gstNo);
                        }

                    }
                }

                // Saves the last state, because the loop only saves a state when the next state
                // row begins.
                if (temp.has("state") && gstNos.length() > 0) {
                    temp.put("gstNos", gstNos);
                    res2.put(temp);
                }

                // Every group with a PAN needs at least one state with a valid GST number.
                // Otherwise the whole save stops.
                if (res2.length() < 1) {
                    ((Main) getActivity()).showDialog(R.string.missinginput, R.string.missinggst, R.string.close, null);
                    return;
                }

                pandata.put("gst", res2);
                accounts.put(pandata);
            }

            if (accounts.length() < 1) {
                ((Main) getActivity()).showDialog(R.string.missinginput, click ? R.string.missingpangst1 : R.string.missingpangst, R.string.close, null);
                return;
            }

            // The caller reads "accounts" from cpData. custId and fun are removed so that only the
            // collected data is left.
            if (click) {
                cpData.remove("custId");
                cpData.remove("fun");
                cpData.put("accounts", accounts);
                return;
            }

            cpData.put("accounts", accounts);
            cpData.put("appId", "app4");

            new NetworkHandler().execute(cpData, new NetworkCallback() {
                @Override
                public void onComplete(String response) {

                    ((Main)getActivity()).dismissDialog();

                    if (response == null) {
                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    } else if (response.equals("fail")) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                    } else {
                        ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        // On success the back button is clicked through the handler, so the return
                        // happens after this callback has finished.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Button backButton1 = (Button) gi(R.id.btnback1);
                                backButton1.callOnClick();
                            }
                        });
                    }
                }
            });

            ((Main)getActivity()).showDialog(R.string.wait, R.string.waitmsg, null, null);

        } catch (Exception e) {

        }
    }

    /**
     * Accepts only 15 characters whose first two match stateCode. The rest must be two digits,
     * then a PAN-shaped block of five letters, four digits and one letter, then any three
     * characters. For example, "12ABCDE1234F1Z5" passes with stateCode "12".
     */
    private boolean validateGST(String gst, String stateCode) {
        try {
            if (gst.length() == 15 && gst.substring(0,2).equals(stateCode))
                return gst.matches("[0-9]{2,2}[A-Z]{5,5}[0-9]{4,4}[A-Z]{1,1}.*");
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Exactly five letters, four digits and one letter, as in "ABCDE1234F". Input is uppercased
     * before this call, so lowercase would fail here.
     */
    private boolean validatePAN(String prn) {
        try {
            return prn.matches("[A-Z]{5,5}[0-9]{4,4}[A-Z]{1,1}");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Appends a vertical container to the view with the given id and returns it. Returns null if
     * that view is missing or is not a LinearLayout.
     */
    private LinearLayout getCon(int id) {
        try {
            LinearLayout con = new LinearLayout(getActivity());
            con.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout)gi(id)).addView(con);
            return con;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Adds a card with an 8dp margin on every side to con, one card per contact section.
     */
    private LinearLayout getScon(LinearLayout con) {
        LinearLayout scon = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(G.dpToPx(8, getActivity()), G.dpToPx(8, getActivity()),G.dpToPx(8, getActivity()),G.dpToPx(8, getActivity()));
        scon.setLayoutParams(params);
        con.addView(scon);
        return scon;
    }

    private void initContacts() {
        try {
            RelativeLayout rl = ctt((LinearLayout)gi(R.id.condata), G.randomStr(10), "Contact Details", " ", true, null, null, R.drawable.dghome, null);
            rl.setOnClickListener(hideUnhideListener);

            LinearLayout con = getCon(R.id.condata);
            LinearLayout scon;

            // Set if any displayed section already has a saved contact person.
            boolean c = false;

            if (lobs.containsKey("Data")) {
                scon = getScon(con);

                c = data.has("cpdata");

                ctt(scon, G.randomStr(10), "Data Contact", " ", true, null, null, R.drawable.dguser, null);
                ((EditText)cte(scon, "cpdata", "Contact Person", "Tap to edit", true, "str3-500", R.drawable.dyuser).getChildAt(0)).addTextChangedListener(onContactEdited);
                ((EditText)cte(scon, "cmdata", "Phone", "Tap to edit", true, "phone", R.drawable.dyphone).getChildAt(0)).addTextChangedListener(onContactEdited);
                ((EditText)cte(scon, "cemdata", "Email", "Tap to edit", true, "email", R.drawable.dyemail).getChildAt(0)).addTextChangedListener(onContactEdited);
            }

            if (lobs.containsKey("MO")) {
                scon = getScon(con);

                if (data.has("cpmo")) c = true;

                ctt(scon, G.randomStr(10), "MO Contact", " ", true, null, null, R.drawable.dguser, null);
                ((EditText)cte(scon, "cpmo", "Contact Person", "Tap to edit", true, "str3-500", R.drawable.dyuser).getChildAt(0)).addTextChangedListener(onContactEdited);
                ((EditText)cte(scon, "cmmo", "Phone", "Tap to edit", true, "phone", R.drawable.dyphone).getChildAt(0)).addTextChangedListener(onContactEdited);
                ((EditText)cte(scon, "cemmo", "Email", "Tap to edit", true, "email", R.drawable.dyemail).getChildAt(0)).addTextChangedListener(onContactEdited);
            }

            if (lobs.containsKey("FL")) {
                scon = getScon(con);

                if (data.has("cpfl")) c = true;

                ctt(scon, G.randomStr(10), "FL Contact", " ", true, null, null, R.drawable.dguser, null);
                ((EditText)cte(scon, "cpfl", "Contact Person", "Tap to edit", true, "str3-500", R.drawable.dyuser).getChildAt(0)).addTextChangedListener(onContactEdited);
                ((EditText)cte(scon, "cmfl", "Phone", "Tap to edit", true, "phone", R.drawable.dyphone).getChildAt(0)).addTextChangedListener(onContactEdited);
                ((EditText)cte(scon, "cemfl", "Email", "Tap to edit", true, "email", R.drawable.dyemail).getChildAt(0)).addTextChangedListener(onContactEdited);
            }

            // If saved contacts exist, the section starts collapsed. Otherwise it stays open and
            // the contact buttons are shown.
            if (c) con.setVisibility(View.GONE);
            else sv(R.id.contactbtns, true, null);

        } catch (Exception e) {

        }
    }

    private void initDemographics() {
        try {
            RelativeLayout rl = ctt((LinearLayout)gi(R.id.dmcon), G.randomStr(10), "Demographics", " ", true, null, null, R.drawable.dyboxes, null);
            rl.setOnClickListener(hideUnhideListener);

            LinearLayout con = getCon(R.id.dmcon);
            con.setVisibility(View.GONE);

            cte(con, "dmpr", "Presence", "Tap to edit", true, "str2-100", R.drawable.dylandmark);
            cte(con, "dmnl", "No. of locations", "Tap to edit", true, "num1-10000", R.drawable.dylandmark);
            cte(con, "dmts", "Monthly Telecom Spend (Rs)", "Tap to edit", true, "num0-100000000", R.drawable.dyrupee);
            cte(con, "dmne", "Employee count", "Tap to edit", true, "num1-100000000", R.drawable.dyuser);

        } catch (Exception e) {

        }
    }

    private void initCompetition() {
        try {
            RelativeLayout rl = ctt((LinearLayout)gi(R.id.cpcon), G.randomStr(10), "Competition", " ", true, null, null, R.drawable.dyboxes, null);
            rl.setOnClickListener(hideUnhideListener);

            LinearLayout con = getCon(R.id.cpcon);
            con.setVisibility(View.GONE);

            // The callback runs when an option is chosen. The picked index d0.cind is 0 for "Yes"
            // and 1 for "No", and it drives whether the three competitor fields are shown.
            ctt(con, "cppr", "Competition Presence", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                @Override
                public Object call() throws Exception {
                    try {
                        JSONObject cust = G.dataCustomers.get(data.getString(data.has("aid") ? "aid" : "id"));

                        // While draftFlag is set, a value stored in the draft wins, and cind is
                        // realigned to match it.
                        if (draftFlag && data.has("draft") && data.getJSONObject("draft").has("cppr")) {
                            data.put("cppr", data.getJSONObject("draft").getString("cppr"));
                            d0.cind = data.getString("cppr").equals("Yes") ? 0 : 1;
                        } else data.put("cppr", d0.cind == 0 ? "Yes" : "No");

                        String[] ids = new String[]{"cp", "cpsv", "cpst"};
                        for (int i = 0; i < ids.length; i++)
                            ((RelativeLayout) gi(d0.idMap.get(ids[i])).getParent()).setVisibility(d0.cind == 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {

                    }
                    return null;
                }
            }, R.drawable.dyquestion, 1);

            RelativeLayout rl2 = cte(con, "cp", "Competitor(s)", "Tap to edit", true, "str3-10000", R.drawable.dybookmark);
            // The initial visibility comes from the saved cppr value. Until "Yes" is chosen, the
            // competitor fields stay hidden.
            rl2.setVisibility(data.has("cppr") && data.getString("cppr").equals("Yes") ? View.VISIBLE : View.GONE);

            rl2 = cte(con, "cpsv", "Competitor services", "Tap to edit", true, "str3-10000", R.drawable.dybookmark);
            rl2.setVisibility(data.has("cppr") && data.getString("cppr").equals("Yes") ? View.VISIBLE : View.GONE);

            rl2 = cte(con, "cpst", "Competitor strength", "Tap to edit", true, "str3-10000", R.drawable.dybookmark);
            rl2.setVisibility(data.has("cppr") && data.getString("cppr").equals("Yes") ? View.VISIBLE : View.GONE);

        } catch (Exception e) {

        }
    }

    private void initAgeingBins() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject outdata = new JSONObject();
                    outdata.put("fun", "app4getOutstandingBucketsAndroid");
                    // The customer id is "aid" when present and "id" otherwise, the same rule
                    // initCompetition uses.
                    outdata.put("taskId", data.has("aid") ? data.getString("aid") : data.getString("id"));

                    new NetworkHandler().execute(outdata, new NetworkCallback() {
                        @Override
                        public void onComplete(String response) {

                            try {

                                if (response != null && !response.equals("fail")) {
                                    // A "logout" reply ends the session before any parsing,
                                    // because it is not JSON.
                                    if (response.equals("logout")) {
                                        ((Main) getActivity()).logout();
                                        return;
                                    }

                                    final JSONObject res = new JSONObject(response);

                                    // The views are created and added inside handler.post, so they
                                    // are built on the handler's thread and not in the network
                                    // callback.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                sv(R.id.ageingcon, true, null);

                                                LinearLayout agcon = (LinearLayout) gi(R.id.ageingcon);

                                                RelativeLayout rl = ctt(agcon, G.randomStr(10), "Summary of Outstanding Invoices", " ", true, null, null, R.drawable.dbbill, null);
                                                rl.setOnClickListener(hideUnhideListener);

                                                LinearLayout con = getCon(R.id.ageingcon);
                                                con.setVisibility(View.GONE);

                                                // cols and headers match by index, and index 0 is a
                                                // placeholder for the header row. The response needs
                                                // "mo", "data" and "fl" objects, each with b1 to b5
                                                // and total. A missing key ends the table at that
                                                // row.
                                                String[] cols = new String[]{"x", "b1", "b2", "b3", "b4", "b5", "total"};
                                                String[] headers = new String[]{"x", "Not Due", "0-30", "30-60", "60-90", "90+", "Total"};
                                                LinearLayout row;

                                                for (int i = 0; i < 7; i++) {
                                                    row = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app12_db_row, null);
                                                    if (i == 0) {
                                                        ((TextView) row.getChildAt(0)).setText("Days");
                                                        ((TextView) row.getChildAt(1)).setText("MO");
                                                        ((TextView) row.getChildAt(2)).setText("Data");
                                                        ((TextView) row.getChildAt(3)).setText("FL");
                                                    } else {
                                                        ((TextView) row.getChildAt(0)).setText(headers[i]);
                                                        ((TextView) row.getChildAt(1)).setText(res.getJSONObject("mo").getString(cols[i]));
                                                        ((TextView) row.getChildAt(2)).setText(res.getJSONObject("data").getString(cols[i]));
                                                        ((TextView) row.getChildAt(3)).setText(res.getJSONObject("fl").getString(cols[i]));
                                                    }
                                                    con.addView(row);
                                                }

                                            } catch (Exception e) {

                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        }); t.start();
    }

    /**
     * Shared by every getPreviousMonths call, so repeated calls append to it rather than replace
     * it.
     */
    JSONArray res = new JSONArray();

    /**
     * Appends 12 month names, going backwards from index n and wrapping. For example, n = 1 gives
     * Feb, Jan, Dec, Nov and so on down to Mar. An n above 11 starts at Jan and an n below 0
     * starts at Dec, rather than wrapping by modulo.
     */
    public void getPreviousMonths(int n) {
        String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
        for (int i = 0; i < 12; i++) {
            if (n < 0) n = 11;
            else if (n > 11) n = 0;
            res.put(months[n]);
            n--;
        }
    }

    private void addGSTInput(LinearLayout con, String gst) {
        try {
            RelativeLayout cpdt2layout = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.template_inputtext,null);
            // savePANGST reads these rows by position inside the gstNos container, and it expects
            // the EditText at child 0.
            cpdt2layout.setTag("gst");

            EditText cpdt2Edit = (EditText)cpdt2layout.getChildAt(0);

            // The id is random in 0 to 100000, so two rows can share an id and write to the same
            // data key.
            String cpdt2ID = "gst" + Math.round(Math.random() * 100000);

            ste(getViewId(), cpdt2Edit, cpdt2ID, "GST No","Tap to edit",true,"str15-15");

            // Only a full 15-character value is prefilled and recorded in data. Anything else
            // leaves the row empty.
            if (gst.length() == 15) {
                cpdt2Edit.setText(Html.fromHtml("<b>GST No: </b>" + gst));
                data.put(cpdt2ID, gst);
            }


            ImageView cpdt2IIcon = (ImageView)cpdt2layout.getChildAt(1);
            cpdt2IIcon.setImageResource(R.drawable.dytype);

            ImageView cpdt2CLICon = (ImageView)cpdt2layout.getChildAt(2);
            RelativeLayout.LayoutParams cpdt2CLICParams = (RelativeLayout.LayoutParams)cpdt2CLICon.getLayoutParams();
            // Moves the existing icon 45dp left to make space for the remove icon added at the
            // right edge.
            cpdt2CLICParams.setMargins(0, 0, G.dpToPx(45, getActivity()), 0);
            cpdt2CLICon.setLayoutParams(cpdt2CLICParams);

            ImageView cpdt2CLIcon = new ImageView(getActivity());
            RelativeLayout.LayoutParams cpdt2CLParams = new RelativeLayout.LayoutParams(G.dpToPx(20, getActivity()), G.dpToPx(20, getActivity()));
            cpdt2CLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cpdt2CLParams.addRule(RelativeLayout.CENTER_VERTICAL);
            cpdt2CLParams.setMargins(0, 0, G.dpToPx(10, getActivity()), 0);

            cpdt2CLIcon.setLayoutParams(cpdt2CLParams);
            cpdt2CLIcon.setImageResource(R.drawable.crossgrey);

            cpdt2CLIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    RelativeLayout pgstl = (RelativeLayout)view.getParent();
                    LinearLayout pgsts = (LinearLayout)pgstl.getParent();
                    // Removes this GST row from its list, so savePANGST no longer sees it.
                    pgsts.removeView(pgstl);
                }
            });

            // Inserting at index 2 moves the former child 2 to index 3, which is why the next
            // lines read index 3.
            cpdt2layout.addView(cpdt2CLIcon, 2);

            ImageView cpdt2SIIcon = (ImageView)cpdt2layout.getChildAt(3);
            RelativeLayout.LayoutParams cpdt2SIParams = (RelativeLayout.LayoutParams)cpdt2SIIcon.getLayoutParams();
            cpdt2SIParams.setMargins(0, 0,  G.dpToPx(45, getActivity()), 0);
            cpdt2SIIcon.setLayoutParams(cpdt2SIParams);

            con.addView(cpdt2layout);
        } catch (Exception e) {

        }
    }
}
