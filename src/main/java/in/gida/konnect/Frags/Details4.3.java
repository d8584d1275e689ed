package in.gida.konnect.Frags;

import android.view.View;
import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;
import org.json.JSONException;
import org.json.JSONObject;

public  class Details4 {

    public void showRank(){
        // Hides the other containers so only vtcon shows the score card.
        sv(R.id.cnhold, false, null);
        sv(R.id.commoncon, false, null);
        sv(R.id.invListCon, false, null);
        sv(R.id.btncon, false, null);
        ctt(getCon(R.id.vtcon), G.randomStr(10), "Score Card", " ", true, null, null, R.drawable.dghome, null);
         JSONObject jo = new JSONObject();
        try {
            jo.put("fun", "app4GetRank");
            new NetworkHandler().execute(jo, new NetworkCallback() {
                @Override
                public void onComplete(String result) {
                    ((Main) getActivity()).dismissDialog();
                    // A null result means no response at all, and "fail" a server-side error.
                    // Anything else is parsed as JSON.
                    if (result == null)
                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    else if (result.equals("fail"))
                        ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                    else {
                        try {
                            JSONObject res = new JSONObject(result);
                            // A row is added only when its key is present, so missing fields drop
                            // rows rather than showing blanks.
                            if (res.has("n"))ctt(getCon(R.id.vtcon), "xx","Name", res.getString("n"), true, null, null, R.drawable.dghome, null);
                            if (res.has("l"))ctt(getCon(R.id.vtcon), "xx","LOB", res.getString("l"), true, null, null, R.drawable.dghome, null);
                            if (res.has("s"))ctt(getCon(R.id.vtcon), "xx","Segment", res.getString("s"), true, null, null, R.drawable.dghome, null);
                            if (res.has("score"))ctt(getCon(R.id.vtcon), "xx","My Score", res.getString("score"), true, null, null, R.drawable.dghome, null);
                            if (res.has("lscore"))ctt(getCon(R.id.vtcon), "xx","My Last Month Score", res.getString("lscore"), true, null, null, R.drawable.dghome, null);
                            if (res.has("nr"))ctt(getCon(R.id.vtcon), "xx","My Rank Pan India", res.getString("nr"), true, null, null, R.drawable.dghome, null);

                            if (res.has("cr")) {
                                // An empty "cr" object makes names() return null, so this throws
                                // into the catch below, leaving the rows already added in place.
                                for (int i = 0; i < res.getJSONObject("cr").names().length(); i++) {
                                    // Each key of "cr" is a place and its value the rank, e.g.
                                    // {"cr":{"Delhi":"12"}} gives the row "My Rank In Delhi" with
                                    // "12".
                                    ctt(getCon(R.id.vtcon), "xx","My Rank In "+res.getJSONObject("cr").names().getString(i), res.getJSONObject("cr").getString(res.getJSONObject("cr").names().getString(i)), true, null, null, R.drawable.dghome, null);

                                }
                            }



                            // Added last so it sits below every rank row, and only when the whole
                            // response parsed.
                            ctt(getCon(R.id.vtcon), "xx","Email Score Card", "", true, null, null, R.drawable.alert, null).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // jo is the object the rank request sent, so after one click
                                    // its "fun" stays "app4EmailRank".
                                    try {
                                        // reuses the rank request, switched to the e-mail function
                                        jo.put("fun", "app4EmailRank");
                                        new NetworkHandler().execute(jo, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String result) {
                                                if (result == null)
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                else if (result.equals("fail"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                                                else {
                                                    ((Main) getActivity()).showDialog(R.string.saved, R.string.tsk_complete_success, R.string.close, null);

                                                }
                                            }
                                        });
                                    }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                }
                            });

                        } catch (Exception e) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);

                        }
                    }
                }
            });
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    }
