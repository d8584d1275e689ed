package in.gida.konnect.Frags;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details20 {
    boolean spoCalled = false;
    Details d0;
    public JSONObject data;
    Handler handler;
    JSONObject r;
    String bin;

    private void showInfraShifts() {
        gi(R.id.sinpcon).setVisibility(View.VISIBLE);
        // The tile's label depends on whether "startMarked" is in data, and its view is registered
        // under "mss" so the network callback can find it again through d0.idMap and relabel it.
        RelativeLayout tile = ctt(getCon(R.id.sinpcon), "mss", data.has("startMarked") ? "Mark Day End" : "Mark Day Start", "",  true, null, null , R.drawable.alert, null);
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // G.onDialogPositiveCB is a single shared slot. It is set just before showDialog
                // so that confirming runs this request.
                G.onDialogPositiveCB = new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    r.put("app", G.app);
                                    r.put("fun", "saveAppTask");
                                    r.put("pdata", data);
                                    r.put("action", "saveInfraShift");
                                    // The outcome is always the opposite of the current state:
                                    // "end" when the day is already started, otherwise "start".
                                    r.put("outcome", data.has("startMarked") ? "end": "start");
                                    r.put("taskId", data.getString("id"));
                                    // The TextView is looked up before the request and captured,
                                    // so the callback relabels the tile that was on screen when
                                    // the request began.
                                    TextView t = ((TextView)gi(d0.idMap.get("mss")));

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            (new NetworkHandler()).execute(r, new NetworkCallback(){
                                                @Override
                                                public void onComplete(String result) {
                                                    if(result == null) {
                                                        ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                    } else if (result.equals("fail")) {
                                                        ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                                    } else {
                                                        // A plain "end" body confirms the day end; any other
                                                        // successful body is parsed as JSON.
                                                        if(result.equals("end")) {
                                                            // "startMarked" must be removed before showOTP runs,
                                                            // because showOTP checks it to decide whether Infra
                                                            // shows the happy-code input.
                                                            data.remove("startMarked");
                                                            t.setText("Mark Day Start");
                                                            hideCameraItems();
                                                            sv(R.id.btncon2, false, null);
                                                            sv(R.id.aptholdcon, false, null);
                                                            ((Main)getActivity()).showDialog(R.string.saved, R.string.endMarked, R.string.close, null);
                                                            gi(R.id.inpcon).setVisibility(View.GONE);
                                                            showOTP();
                                                        } else {
                                                            try {
                                                                JSONObject response = new JSONObject(result);
                                                                // A JSON reply without "start" changes nothing and
                                                                // shows no dialog.
                                                                if(response.has("start")) {
                                                                    data.put("startMarked", true);
                                                                    showCameraItems();
                                                                    sv(R.id.btncon2, true, null);
                                                                    sv(R.id.aptholdcon, true, null);
                                                                    t.setText("Mark Day End");
                                                                    // When "pdata" is present, every top-level key of
                                                                    // the reply, including "start" and "pdata", is
                                                                    // copied into data and overwrites any existing
                                                                    // value.
                                                                    if(response.has("pdata")) {
                                                                        JSONArray names = response.names();
                                                                        for(int i = 0; i < names.length(); i++)
                                                                            data.put(names.getString(i), response.get(names.getString(i)));
                                                                    }
                                                                    ((Main)getActivity()).showDialog(R.string.saved, R.string.startMarked, R.string.close, null);
                                                                    if(!data.has("jrs") && !data.has("jeopardy"))
                                                                        showInpFields();
                                                                    // This runs after "startMarked" is set, so for Infra
                                                                    // showOTP now builds the customer number and code
                                                                    // input.
                                                                    showOTP();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } catch (JSONException e) {}
                            }
                        });
                        return null;
                    }
                };
                ((Main)getActivity()).showDialog(R.string.a20shift, data.has("startMarked") ? "Mark end of day?" : "Mark start of day?", R.string.yes, R.string.cancel);
            }
        });
        // On rebuild, this matches the day-start path: input fields are shown only for a started
        // day with neither "jrs" nor "jeopardy".
        if(data.has("startMarked") && !data.has("jrs") && !data.has("jeopardy"))
            showInpFields();
    }

    /**
     * This method has three branches. With "ass", it shows a contact tile and a happy-code tile
     * driven by dialogs. Without "sbts", for a non-Infra bin or an Infra bin with a started day,
     * it shows a customer number and a code input. Otherwise it empties and hides the section. bin
     * must be non-null when "ass" is absent.
     */
    private void showOTP() {
        if(data.has("ass")){
            ctt(getScon(getCon(R.id.otpinfosub)), "lcm", "Local Contact Person", "",  true, null, null, R.drawable.dbbookmark, 1);
            RelativeLayout hc = ctt(getScon(getCon(R.id.otpinfosub)), "otp", "Enter Happy Code", "",  true, null, null, R.drawable.dytype, null);
            try{ hc.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try{
                        G.onDialogListCB = new Callable<JSONObject>()
                        {
                            @Override
                            public JSONObject call() throws Exception {
                                // Only the exact selection "Yes" asks for the code. Any other
                                // choice leads to the no-code reason list.
                                if(G.onDialogListCBData.equals("Yes")) {
                                    G.onDialogPositiveCB = new Callable<JSONObject>() { // Store the entered happy code
                                        @Override
                                        public JSONObject call() throws Exception {
                                            ((TextView) gi(d0.idMap.get("otp"))).setText(Html.fromHtml("<b>Enter Happy Code: </b> " + G.onDialogPositiveCBData));
                                            data.put("otp", G.onDialogPositiveCBData);
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showInputDialog(R.string.hctit, R.string.a4hcinput, R.string.confirm, R.string.cancel, R.string.a4hcinput, null, null);
                                } else {
                                    // This replaces the list callback that is currently running,
                                    // so the next list selection is stored as "noHCReason" instead
                                    // of being treated as Yes or No again.
                                    G.onDialogListCB = new Callable<JSONObject>() {
                                        @Override
                                        public JSONObject call() throws Exception {
                                            data.put("noHCReason", G.onDialogListCBData);
                                            (((Main) getActivity())).showDialog(R.string.ok, "You can now proceed to closing the task", R.string.close, null);
                                            return null;
                                        }
                                    };
                                    (((Main) getActivity())).showListDialog(R.string.nohc, null, R.string.cancel, new JSONArray("[\"Local Contact different from provided details\",\"Customer Visit not required\",\"Customer refused to provide code\",\"Contact no is Landline number\",\"Code not received due to Techincal Issues\"]").toString(), R.string.nohcmsg2);
                                }
                                return null;
                            }
                        };
                        (((Main)getActivity())).showListDialog(R.string.hctitavail, null, R.string.cancel, new JSONArray("[\"Yes\",\"No\"]").toString(), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            sv(R.id.otpinfo, true, null);
            } catch(Exception e) {

            }
        } else if(!data.has("sbts") && (!bin.equals("Infra") || (bin.equals("Infra") && data.has("startMarked")))) {
            ctt(getScon(getCon(R.id.otpinfosub)), "mob", "Customer No.", "",  true, null, null, R.drawable.dbbookmark, 1);
            cte(getScon(getCon(R.id.otpinfosub)), "otp", "Enter Happy Code", "",  true, "num3-100000", R.drawable.dytype);
            sv(R.id.otpinfo, true, null);
        } else {
            ((LinearLayout)gi(R.id.otpinfosub)).removeAllViews();
            sv(R.id.otpinfo, false, null);
        }
    }

    private void showCam() {
        hideKeyboard();
        ((Main)getActivity()).showCam();
    }

    /**
     * This does nothing when G.bts is null or empty. Any exception, for example a missing "btsId",
     * is only printed.
     */
    public void checkSPO() {
        try {
            if(G.bts!=null && G.bts.length() > 0) {
                ArrayList<String> validBTS = new ArrayList<>();
                ArrayList<String> invalidBTS = new ArrayList<>();

                // Stale ids are only collected when a selection already existed. They are listed
                // in the dialog but are not taken out of "selectedBTS" here.
                if(data.has("selectedBTS")) { // Check for invalid BTS
                    for(int i = 0; i < G.bts.length(); i++)
                        validBTS.add(G.bts.getJSONObject(i).getString("btsId"));

                    for(int i = 0; i < data.getJSONArray("selectedBTS").length(); i++)
                        if(!validBTS.contains(data.getJSONArray("selectedBTS").getString(i)))
                            invalidBTS.add(data.getJSONArray("selectedBTS").getString(i));
                }

                // With no prior selection, every available BTS is selected, so nothing is ever
                // invalid on first use.
                if(!data.has("selectedBTS")) { // Default to all available BTS
                    JSONArray selectedBTS = new JSONArray();
                    for(int i = 0; i < G.bts.length(); i++)
                        selectedBTS.put(G.bts.getJSONObject(i).getString("btsId"));

                    data.put("selectedBTS", selectedBTS);
                }

                // If the dialog is cancelled, showBTSFields is not called and spoCalled keeps its
                // previous value.
                if(invalidBTS.size() > 0) {
                    G.onDialogPositiveCB = new Callable<JSONObject>()
                    {
                        @Override
                        public JSONObject call() throws Exception {
                            spoCalled = true;
                            showBTSFields();
                            return null;
                        }
                    };
                    (((Main)getActivity())).showDialog(R.string.confirm, "The following previously selected BTS will be removed- " + invalidBTS.toString(), R.string.confirm, R.string.cancel);
                } else {
                    spoCalled = true;
                    showBTSFields();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names with no view in d0.idMap are skipped entirely, so any value they have in data is kept.
     */
    private void removeReduntantFields(String[] fields) {
        for(int i = 0; i < fields.length; i++)
            if(d0.idMap.containsKey(fields[i])){
                // This hides the tile's parent container, not just the text view.
                sv(0, false, (RelativeLayout)gi(d0.idMap.get(fields[i])).getParent());
                // The value is dropped from data too, so it is no longer sent as "pdata".
                if(data.has(fields[i])) data.remove(fields[i]);
            }
    }

}
