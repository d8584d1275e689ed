package in.gida.konnect.Frags;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details4 {
    boolean isWaitingLocation = false;
    boolean draftFlag = false;
    /**
     * Locale.ENGLISH keeps the month name and the AM/PM marker in English on every device. The
     * pattern gives day, short month, year, then 12-hour time.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    int type = 0;
    public JSONObject data;
    Details d0;
    JSONObject r;
    JSONArray gstAccountsArr;
    Handler handler;

    private void loadDraft() {
        if (data.has("draft")) {
            try {
                // Only draft keys that appear in d0.idMap are applied; every other key is skipped.
                for (int i = 0; i < data.getJSONObject("draft").names().length(); i++) {
                    String string = data.getJSONObject("draft").names().getString(i);
                    if (d0.idMap.containsKey(string)) {
                        // The draft value is copied into data before its view is filled in.
                        data.put(string, data.getJSONObject("draft").getString(string));
                        View view = gi(d0.idMap.get(data.getJSONObject("draft").names().getString(i)));
                        String tag;
                        String label;
                        if (view instanceof EditText) {
                            tag = view.getTag().toString();
                            String[] subparts = tag.split("_");
                            label = "";
                            if (subparts[1] != null) {
                                label = subparts[1];
                            }

                            ((EditText) view).setText(Html.fromHtml("<b>" + label + ": </b>" + data.getJSONObject("draft").getString(string)));
                            RelativeLayout parent = (RelativeLayout) view.getParent();
                            // The parent's last child is taken as the status icon and marked with
                            // the tick.
                            ImageView img = (ImageView) parent.getChildAt(parent.getChildCount() - 1);
                            img.setImageResource(R.drawable.tick);
                            img.setTag("tick");
                        } else if (view instanceof TextView) {
                            String temp1 = view.getTag().toString();
                            String[] subparts = temp1.split("_");
                            label = "";
                            if (subparts[1] != null) {
                                label = subparts[1];
                            }

                            String option = "";
                            // Array values are joined with ", "; any other value is shown as its
                            // string form.
                            if (data.getJSONObject("draft").get(string) instanceof JSONArray) {
                                JSONArray items = data.getJSONObject("draft").getJSONArray(string);
                                for (int j = 0; j < items.length(); j++) {
                                    option += (option.length() > 0 ? ", " : "") + items.getString(j);
                                }
                            }

                            ((TextView) view).setText(Html.fromHtml("<b>" + label + ": </b>" + (option.length() > 0 ? option : data.getJSONObject("draft").getString(string))));
                            RelativeLayout parent = (RelativeLayout) view.getParent();
                            ImageView img = (ImageView) parent.getChildAt(parent.getChildCount() - 1);
                            img.setImageResource(R.drawable.tick);
                            img.setTag("tick");

                            // A callable registered for this key runs only after its view has been
                            // filled.
                            if (d0.callables.containsKey(string)) {
                                d0.callables.get(string).call();
                            }
                        }
                    }
                }
                // The flag is reset only when every key was applied; any exception leaves it as it
                // was.
                draftFlag = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getLocation() {
        try {
            G.onLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    // Both location callbacks check this flag, so only the first callback after a
                    // request saves and any later one returns without acting.
                    if (!isWaitingLocation) {
                        return null;
                    }
                    ((Main) getActivity()).dismissDialog();
                    isWaitingLocation = false;

                    r.put("lat", G.currentLocation.getLatitude());
                    r.put("lng", G.currentLocation.getLongitude());
                    saveApp4(type);
                    return null;
                }
            };

            G.onNoLocationFound = new Callable() {
                @Override
                public Object call() throws Exception {
                    if (!isWaitingLocation) {
                        return null;
                    }
                    ((Main) getActivity()).dismissDialog();
                    isWaitingLocation = false;

                    // Only a "GPS" reason opens the GPS settings and skips saving. Any other
                    // reason saves without lat and lng.
                    if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                        ((Main) getActivity()).showGPSSettings(true);
                    } else {
                        saveApp4(type);
                    }
                    return null;
                }
            };

            // The flag is set before the location request starts, so a callback that fires during
            // the request is not ignored.
            isWaitingLocation = true;
            ((Main) getActivity()).getLocation();
            ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
        } catch (Exception e) {

        }
    }

    private void saveApp4(final int type) {
        try {
            r.put("app", G.app);
            r.put("fun", "saveAppTask");
            // With "aid" present, taskId is data's id. Otherwise data's id becomes the aid and a
            // generated taskId is used.
            if (data.has("aid")) {
                r.put("taskId", data.getString("id"));
            } else {
                r.put("aid", data.getLong("id"));
                // Math.random() is in [0, 1), so this taskId is in (-10100, -100]; for example 0.5
                // gives -5100. It is never positive.
                r.put("taskId", Math.random() * -10000 - 100);
            }
            r.put("dt", df.format(new Date()));
            if (data.has("aid")) {
                // The local task is disabled before the request is sent, so it stays disabled even
                // if the save later fails.
                G.dbh.disableTask(data.getLong("id"));
            }

            r.put("id", G.user.id);
            // Photos are handled before the network request is sent.
            savePhotos();

            new NetworkHandler().execute(r, new NetworkCallback() {
                @Override
                public void onComplete(String output) {
                    ((Main) getActivity()).dismissDialog();
                    // A null output means no response came back. The request is then stored as a
                    // draft on the customer record, with its own time, and persisted locally.
                    if (output == null) {
                        try {
                            JSONArray dataTmp = new JSONArray();
                            // The customer is looked up by the "aid" held in the request, not by
                            // data's id.
                            JSONObject acc = G.dataCustomers.get(r.getString("aid"));
                            r.put("ddt", new Date());
                            acc.put("draft", r);
                            dataTmp.put(acc);
                            G.dbh.insertCustomers(dataTmp);
                            saveApp4Draft(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (output.equals("conflict")) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.a4conflict, R.string.close, null);
                        try {
                            JSONObject acc = G.dataCustomers.get(data.getString("id"));
                            // On a conflict the account is removed from the database, from the
                            // in-memory map and from the pager.
                            G.dbh.deleteApp4Accounts(data.getLong("id"));
                            G.dataCustomers.remove(acc.getString("id"));
                            ((Main) getActivity()).resetPager();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (output.equals("fail")) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                    } else if (output.equals("unavailable")) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.slotsUnavailable, R.string.close, null);
                    } else {
                        try {
                            ((Main) getActivity()).resetPager();
                            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    private void saveApp4Draft(final int type) {
        try {
            ((Main) getActivity()).resetPager();
            ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg2, R.string.close, null);
        } catch (Exception e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
        }
    }

    private void showGSTCon() {
        try {
            final JSONObject request = new JSONObject();
            request.put("fun", "app4GetAccountsList");
            request.put("custId", data.getString("id"));

            new NetworkHandler().execute(request, new NetworkCallback() {
                @Override
                public void onComplete(String output) {
                    ((Main) getActivity()).dismissDialog();
                    if (output == null) {
                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    } else if (output.equals("fail")) {
                        ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                    } else {
                        try {
                            // This local array shadows the data field within this block.
                            final JSONArray data = new JSONArray(output);
                            if (data.length() < 1) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                            } else {
                                // The UI is built through the handler, not directly inside the
                                // network callback.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        buildGSTUI(data);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                        }
                    }
                }
            });

            ((Main) getActivity()).showDialog(R.string.wait, R.string.waittaskmsg, null, null);
        } catch (Exception e) {

        }
    }

    private void buildGSTUI(final JSONArray data) {
        try {
            // The same account objects are kept, so the copy button below changes them in place
            // before rebuilding.
            gstAccountsArr = data;
            int[] toHide = new int[]{
                    R.id.commoncon, R.id.type0, R.id.invListCon, R.id.a4btnContop, R.id.btnvisit1
            };
            for (int i = 0; i < toHide.length; i++) {
                gi(toHide[i]).setVisibility(View.GONE);
            }
            gi(R.id.btnsave1).setVisibility(View.VISIBLE);
            LinearLayout con0 = (LinearLayout) gi(R.id.gstcon);
            con0.setVisibility(View.VISIBLE);
            // Old views are cleared so this method can run again to rebuild the whole list.
            con0.removeAllViews();

            for (int i = 0; i < data.length(); i++) {
                JSONObject account = data.getJSONObject(i);

                LinearLayout con, con2;
                RelativeLayout ele;
                EditText panInput;
                ImageView img;
                Button btn;
                TextView txt;

                // ACCOUNT CONTAINER
                con = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_detailscon, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(0, G.dpToPx(12, getActivity()), 0, 0);
                con.setLayoutParams(layoutParams);

                //ACCOUNT HEADING
                ele = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_displaytext, null);
                ele.setTag("account_" + account.getString("aid"));
                txt = (TextView) ele.getChildAt(0);
                txt.setText(Html.fromHtml("<b>Account ID: " + account.getString("aid") + "</b> (" + account.getString("lob") + ")"));
                img = (ImageView) ele.getChildAt(1);
                img.setImageResource(R.drawable.app4icon);
                con.addView(ele);

                // PAN INPUT
                ele = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_inputtext, null);
                ele.setTag("pan");
                panInput = (EditText) ele.getChildAt(0);
                panInput.setHint("PAN Number");
                ste(getViewId(), panInput, "pan" + account.getString("aid"), "PAN", "Tap to edit", true, "str10-10");

                if (account.has("pan")) {
                    // this.data is needed here because the parameter named data shadows the field.
                    this.data.put("pan" + account.getString("aid"), account.getString("pan"));
                    panInput.setText(Html.fromHtml("<b>PAN: </b>" + account.getString("pan")));
                    // A prefilled PAN field's tag changes from "pan" to "pan" followed by the PAN
                    // value.
                    ele.setTag("pan" + account.getString("pan"));
                }
                img = (ImageView) ele.getChildAt(1);
                img.setImageResource(R.drawable.dybill);
                con.addView(ele);

                // PAN INPUT RE-
                ele = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_inputtext, null);
                ele.setTag("repan");
                EditText panInputRe = (EditText) ele.getChildAt(0);
                panInputRe.setHint("Re-enter PAN Number");
                // The re-entry field is masked and is never prefilled.
                panInputRe.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);

                img = (ImageView) ele.getChildAt(1);
                img.setImageResource(R.drawable.dybill);
                con.addView(ele);

                //GST HEADING
                ele = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_displaytext, null);
                ele.setTag("gsttitle");
                txt = (TextView) ele.getChildAt(0);
                txt.setText(Html.fromHtml("<b>GST Details:</b>"));
                img = (ImageView) ele.getChildAt(1);
                img.setImageResource(R.drawable.dbcom);
                con.addView(ele);

                //GST INPUTS
                if (account.has("gst")) {
                    JSONArray states = account.getJSONArray("gst");
                    for (int j = 0; j < states.length(); j++) {
                        addGSTBlock(con, states.getJSONObject(j), true);
                    }
                } else {
                    // An account without "gst" still gets one empty state block.
                    addGSTBlock(con, new JSONObject(), true);
                }

                con0.addView(con);

                // The copy button is added only under the first account, and only when there is
                // more than one account.
                if (i == 0 && data.length() > 1) {
                    //ADD BUTTONS
                    LinearLayout btnCon = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_btnblock, null);
                    btnCon.setTag("ignore");
                    btn = (Button) btnCon.getChildAt(0);
                    btn.setText("Copy to all accounts");
                    btnCon.getChildAt(1).setVisibility(View.GONE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                JSONObject request = new JSONObject();
                                savePANGST(true, request);
                                // Nothing is copied unless savePANGST put an "accounts" array into
                                // the request.
                                if (!request.has("accounts")) {
                                    return;
                                }

                                JSONObject acc = request.getJSONArray("accounts").getJSONObject(0);
                                JSONArray uiData = new JSONArray();

                                for (int k = 0; k < gstAccountsArr.length(); k++) {
                                    JSONObject tmp = gstAccountsArr.getJSONObject(k);
                                    // The first account's PAN and GST states overwrite those of
                                    // every account, including the first.
                                    tmp.put("pan", acc.getString("pan"));
                                    tmp.put("gst", acc.getJSONArray("gst"));
                                    uiData.put(tmp);
                                }
                                buildGSTUI(uiData);
                            } catch (Exception e) {

                            }
                        }
                    });
                    con.addView(btnCon);
                }
            }
        } catch (Exception e) {

        }
    }

    private void hideGSTcon() {
        gi(R.id.commoncon).setVisibility(View.VISIBLE);
        // The invoice list is shown again only when data has "inv".
        if (data.has("inv")) {
            gi(R.id.invListCon).setVisibility(View.VISIBLE);
        }
        gi(R.id.gstcon).setVisibility(View.GONE);
        gi(R.id.a4btnContop).setVisibility(View.VISIBLE);
        gi(R.id.btnvisit1).setVisibility(View.VISIBLE);
        gi(R.id.btnsave1).setVisibility(View.GONE);
    }

    private void addGSTBlock(final LinearLayout con, final JSONObject account, boolean isFirst) {
        try {
            RelativeLayout ele;
            ImageView img;
            TextView txt;

            //STATE INPUT BLOCK
            ele = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.template_displaytext, null);
            // The "state" prefix here and the "bc" prefix on the button block mark where state
            // blocks begin for the cross handler.
            ele.setTag("state_" + Math.round(Math.random() * 10000));
            txt = (TextView) ele.getChildAt(0);
            // Each state field gets a key of "gst" plus a random number from 0 to 1000000.
            stt(getViewId(), txt, "gst" + Math.round(Math.random() * 1000000), "State", "Tap to select", true, "states", null);
            if (account.has("state")) {
                txt.setText(Html.fromHtml("<b>State: </b>" + account.getString("state")));
            }
            img = (ImageView) ele.getChildAt(1);
            img.setImageResource(R.drawable.dylandmark);

            ImageView icon = new ImageView(getActivity());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(G.dpToPx(22, getActivity()), G.dpToPx(22, getActivity()));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins(0, 0, G.dpToPx(10, getActivity()), 0);
            icon.setLayoutParams(layoutParams);
            icon.setImageResource(R.drawable.cross);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    RelativeLayout stateView = (RelativeLayout) view.getParent();
                    String tag = stateView.getTag().toString();

                    LinearLayout blocks = (LinearLayout) stateView.getParent();
                    boolean statePassed = false;

                    // Removal starts at the first child in the whole container whose tag begins
                    // with "state" or "bc" and stops before the next such child, whichever block's
                    // cross was tapped.
                    for (int j = 0; j < blocks.getChildCount(); j++) {
                        String tag2 = blocks.getChildAt(j).getTag().toString();
                        if (tag2 != null && tag2.matches("(state|bc).*")) {
                            if (!statePassed) {
                                statePassed = true;
                            } else {
                                return;
                            }
                        }
                        if (statePassed) {
                            // The index is stepped back after each removal so the next sibling,
                            // which shifts into slot j, is not skipped.
                            blocks.removeViewAt(j--);
                        }
                    }
                }
            });
            // Inserting the cross at index 2 shifts the template's child from index 2 to index 3,
            // which the next line relies on.
            ele.addView(icon, 2);
            img = (ImageView) ele.getChildAt(3);
            layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
            // A 45dp right margin keeps this image clear of the 22dp cross and its 10dp right
            // margin (32dp), leaving 13dp between them.
            layoutParams.setMargins(0, 0, G.dpToPx(45, getActivity()), 0);
            img.setLayoutParams(layoutParams);

            con.addView(ele);

            //GSTIN FOR STATE BLOCK
            LinearLayout gstCon = new LinearLayout(getActivity());
            gstCon.setTag("gstNos" + "_" + Math.round(Math.random() * 10000));
            gstCon.setOrientation(LinearLayout.VERTICAL);
            con.addView(gstCon);

            JSONArray gstNosArr = null;
            if (account.has("gstNos")) {
                gstNosArr = account.getJSONArray("gstNos");
            } else {
                gstNosArr = new JSONArray();
            }
            // An empty list gets one blank entry so at least one GSTIN input is shown. When the
            // account already holds an empty array, that array itself receives the blank entry.
            if (gstNosArr.length() < 1) {
                gstNosArr.put("");
            }

            // When the account has no gstNos, it gets its own new empty array. The blank entry
            // above goes into a separate array, not into the account.
            if (!account.has("gstNos")) {
                account.put("gstNos", new JSONArray());
            }

            for (int j = 0; j < gstNosArr.length(); j++) {
                addGSTInput(gstCon, gstNosArr.getString(j));
            }

            //ADD BUTTON
            LinearLayout btnCon = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.template_btnblock, null);
            btnCon.setTag("bc" + "_" + Math.round(Math.random() * 10000));
            Button btn = (Button) btnCon.getChildAt(0);
            btn.setText("Add State");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    LinearLayout stateBtnCon = (LinearLayout) view.getParent();
                    LinearLayout parentCon = (LinearLayout) stateBtnCon.getParent();
                    addGSTBlock(parentCon, new JSONObject(), false);
                    // Only the newest block keeps a visible Add State button.
                    view.setVisibility(View.GONE);
                }
            });

            btn = (Button) btnCon.getChildAt(1);
            btn.setText("Add GST");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        hideKeyboard();
                        LinearLayout btnCon = (LinearLayout) view.getParent();
                        String tag = btnCon.getTag().toString();
                        LinearLayout parentCon = (LinearLayout) btnCon.getParent();
                        // This finds this button block by its tag and takes the sibling just
                        // before it as the GSTIN container, so gstCon must always be added
                        // directly before btnCon.
                        for (int j = 0; j < parentCon.getChildCount(); j++) {
                            if (tag.equals(parentCon.getChildAt(j).getTag().toString())) {
                                if (j > 0) {
                                    LinearLayout gstCon = (LinearLayout) parentCon.getChildAt(j - 1);
                                    addGSTInput((LinearLayout) gstCon, "");
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
            con.addView(btnCon);
        } catch (Exception e) {

        }
    }
}
