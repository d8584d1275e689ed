package in.gida.konnect.Frags;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drives the CRM service request screen. The keys in data choose the mode: "create" builds the
 * create form, otherwise "view" starts a search by dialogs. With neither key, only the hiding
 * steps at the top run. r holds the last request body built by the submit button.
 */
public class Details4 {
    public JSONObject data;
    Details d0;
    JSONObject r;

    /**
     * Controls shared with other detail screens are hidden first in both modes, so only the rows
     * built here remain.
     */
    public void crmSR() {
        sv(R.id.cnhold, false, null);
        sv(R.id.commoncon, false, null);
        sv(R.id.invListCon, false, null);
        sv(R.id.a4btnContop, false, null);
        sv(R.id.btnback1, false, null);
        sv(R.id.btnvisit1, false, null);
        sv(R.id.btnshare1, false, null);
        // The save button is kept only in create mode, where it is relabelled Submit once an
        // account has been picked.
        if (!data.has("create"))
            sv(R.id.btnsave1, false, null);
        try {
            if (data.has("create")) {
                initGalleryCB();
                ctt(getCon(R.id.vtcon), G.randomStr(10), "Create SR", " ", true, null, null, R.drawable.dghome, null);
                // Builds two lists from the cached customers: the full records, and the labels
                // offered in the picker, each formed as cn + "-" + id. A record missing any of
                // dat, cn or id is left out of both, so every label has a matching record. A bad
                // entry is logged and skipped rather than ending the loop.
                Iterator<Map.Entry<String, JSONObject>> it = G.dataCustomers.entrySet().iterator();
                JSONObject j;
                JSONArray dummy1 = new JSONArray(), dummy = new JSONArray();
                while (it.hasNext()) {
                    try {
                        j = it.next().getValue();
                        if (j.has("dat") && j.has("cn") && j.has("id")) {
                            dummy1.put(j);
                            dummy.put(j.getString("cn") + "-" + j.getString("id"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final JSONArray finalDummy = dummy1;
                // This callback runs when an account is picked and reads the chosen label from
                // G.onDialogListCBData. It can run again for each new pick.
                ctt(getCon(R.id.vtcon), "name", "Account Name", " ", true, dummy, new Callable() {
                    @Override
                    public Object call() throws Exception {
                        LinearLayout con;
                        RelativeLayout row;
                        // The dependent fields are dropped from data before the new account's
                        // record is merged in. Otherwise the type and contact values from an
                        // earlier pick would stay and be sent on submit.
                        String[] ids = {"stype", "stype1", "stype2", "cemmo", "cpmo", "cmmo", "lsino"};
                        for (int i = 0; i < ids.length; i++) {
                            if (data.has(ids[i]))
                                data.remove(ids[i]);
                            if (d0.idMap.containsKey(ids[i]))
                                sv(0, false, (RelativeLayout) gi(d0.idMap.get(ids[i]).intValue()).getParent());
                        }
                        JSONObject obj=new JSONObject();
                        // The label is split on "-", and the second piece is compared with each
                        // record's id. For example, "Alpha-17" stores name "Alpha" and matches id
                        // "17". If nothing matches, data gets no "name" and the submit button
                        // below sends nothing.
                        String[] spl = G.onDialogListCBData.split("-");
                        for (int i = 0; i < finalDummy.length(); i++) {
                            if (finalDummy.getJSONObject(i).getString("id").equals(spl[1])) {
                                data.put("name", spl[0]);
                                obj = finalDummy.getJSONObject(i);
                                // Every key of the chosen record is copied over data after "name"
                                // is set. A "name" key inside the record therefore replaces the
                                // label's piece.
                                for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                                    String key = keys.next();
                                    data.put(key, obj.get(key));
                                }
                                break;
                            }
                        }
                        con=getCon(R.id.vtcon);
                        // These four fields can only be prefilled from the record just merged,
                        // since the loop at the top removed any earlier values.
                        cte(con, "cemmo", "Email Address", data.has("cemmo")?data.getString("cemmo"):"", true,"str3-500",R.drawable.dyuser);
                        cte(con, "cpmo", "Contact Person Name", data.has("cpmo")?data.getString("cpmo"):"", true,"str3-500",R.drawable.dyuser);
                        cte(con, "cmmo", "Mobile Number", data.has("cmmo")?data.getString("cmmo"):"", true,"phone",R.drawable.dyuser);
                        cte(con, "lsino", "LSI Number", data.has("lsino")?data.getString("lsino"):"", true,"str3-500",R.drawable.dyuser);
                        RelativeLayout row1=null;
                        // The type rows start empty because their keys were removed above. Each
                        // must be chosen through its picker before submit will send.
                        row=ctt(getCon(R.id.vtcon), "stype", "Type", "", true, null, null, R.drawable.dbbolt, null);
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getMaster("app4Type", "stype", null, "Type");
                            }
                        });
                        row=ctt(getCon(R.id.vtcon), "stype1", "Sub Type", "", true, null, null, R.drawable.dbbolt, null);
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The sub type list is filtered by the chosen type. If no type has
                                // been chosen yet, an empty filter object is sent.
                                try{
                                    JSONObject j = new JSONObject();
                                    if(data.has("stype"))j.put("type", data.getString("stype"));
                                    getMaster("app4SubType", "stype1", j, "Sub Type");
                                }catch (Exception e){};
                            }
                        });
                        row1=ctt(getCon(R.id.vtcon), "stype2", "Sub Sub Type", "", true, null, null, R.drawable.dbbolt, null);
                        cte(getCon(R.id.vtcon), "rm0", "Additional Information", "Tap to edit", true,"str2-200",R.drawable.dyremarks);
                        row1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try{
                                    // The sub sub type list is filtered by both the type and the
                                    // sub type chosen so far. Either can be absent.
                                    JSONObject j = new JSONObject();
                                    if(data.has("stype"))j.put("type", data.getString("stype"));
                                    if(data.has("stype1"))j.put("subType", data.getString("stype1"));
                                    getMaster("app4SubSubType", "stype2", j, "Sub Type");
                                }catch (Exception e){};
                            }
                        });
                        sv(R.id.photocon,false,null);
                        ((TextView) gi(R.id.phototitle1text)).setText("Attachments");
                        ((Button)gi(R.id.btnsave1)).setText("Submit");
                        gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideKeyboard();
                                openGallery("file");
                            }
                        });
                        return null;
                    }
                }, R.drawable.dghome, null);
                gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // All eight keys must be in data. If any is missing, the tap returns
                            // without a request or a message. Only these keys, plus "fun", go into
                            // the request.
                            String[] keys={"name","stype","stype1","stype2","cemmo","cpmo","cmmo","lsino"};
                            r=new JSONObject();
                            for(int i=0;i<keys.length;i++){
                                if(data.has(keys[i]))
                                    r.put(keys[i],data.getString(keys[i]));
                                else return;
                            }
                            r.put("fun","app4CreateSR");
                            // A null result is treated as no connection and "fail" as a server
                            // error. Any other result counts as saved and resets the pager. The
                            // progress dialog is dismissed first in every case.
                            new NetworkHandler().execute(r, new NetworkCallback() {
                                @Override
                                public void onComplete(String s) {
                                    ((Main) getActivity()).dismissDialog();
                                    Integer btn1 = R.string.close;
                                    if (s == null)
                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, btn1, null);
                                    else if (s.equals("fail"))
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, btn1, null);
                                    else {
                                        ((Main) getActivity()).resetPager();
                                        ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, btn1, null);
                                    }
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } else if (data.has("view")) {
                // The view flow chains three dialogs through the shared G.onDialogPositiveCB. Each
                // step installs the handler for the next dialog before showing it: first the mode
                // list, then the LSI input, then the SR number input for a single SR.
                G.onDialogPositiveCB = new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                // The LSI is copied here because G.onDialogPositiveCBData is
                                // overwritten by the next input dialog. For a single SR, that next
                                // input is the SR number.
                                final String lsi = G.onDialogPositiveCBData;
                                // A null LSI, or one shorter than 5 characters, shows the invalid
                                // input dialog and sends no request.
                                if (lsi == null || lsi.length() < 5) {
                                    ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.app4srmsg, R.string.close, null);
                                    return null;
                                }
                                try {
                                    // Index 0 is "Multiple", following the order of the list
                                    // passed to showListDialog below. That choice sends the LSI
                                    // with multi set to 1 and needs no SR number.
                                    if (G.onDialogListCBIndex == 0) {
                                        JSONObject j = new JSONObject();
                                        j.put("lsi", lsi);
                                        j.put("fun", "app4ViewCRMSR");
                                        j.put("multi", 1);
                                        new NetworkHandler().execute(j, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String s) {
                                                ((Main) getActivity()).dismissDialog();
                                                Integer btn1 = R.string.close;
                                                if (s == null)
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, btn1, null);
                                                else if (s.equals("fail"))
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, btn1, null);
                                                else {
                                                    try {
                                                        JSONArray json = new JSONArray(s);
                                                        JSONObject j;
                                                        LinearLayout con;
                                                        // Each array element that has a "problem" object
                                                        // gets its own group of sixteen rows. Elements
                                                        // without one are skipped, and absent fields show as
                                                        // empty text. A parse error ends the loop quietly,
                                                        // leaving any groups already added.
                                                        for (int i = 0; i < json.length(); i++) {
                                                            if (json.getJSONObject(i).has("problem")) {
                                                                j = json.getJSONObject(i).getJSONObject("problem");
                                                                con = getScon(getCon(R.id.vtcon));
                                                                ctt(con, "xx", "Task ID", j.has("taskId") ? j.getString("taskId") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Status", j.has("status") ? j.getString("status") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Type", j.has("type") ? j.getString("type") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Sub Type", j.has("subType") ? j.getString("subType") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Sub Sub Type", j.has("subSubType") ? j.getString("subSubType") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Resolution Date", j.has("resolutionDate") ? j.getString("resolutionDate") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Case Type", j.has("caseType") ? j.getString("caseType") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "SLA", j.has("sla") ? j.getString("sla") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Description", j.has("description") ? j.getString("description") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Comments", j.has("comments") ? j.getString("comments") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Time Raised", j.has("timeRaised") ? j.getString("timeRaised") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Time Changed", j.has("timeChanged") ? j.getString("timeChanged") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Activity Status", j.has("activityStatus") ? j.getString("activityStatus") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Created Date", j.has("createdDate") ? j.getString("createdDate") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Resolution", j.has("resolution") ? j.getString("resolution") : "", true, null, null, R.drawable.dggear1, null);
                                                                ctt(con, "xx", "Resolution Time", j.has("resolutionTime") ? j.getString("resolutionTime") : "", true, null, null, R.drawable.dggear1, null);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        // For a single SR, a second input dialog asks for the SR
                                        // number. Its handler sends both values. Only the LSI is
                                        // length checked; the SR number is sent as entered.
                                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                JSONObject j = new JSONObject();
                                                j.put("lsi", lsi);
                                                j.put("fun", "app4ViewCRMSR");
                                                j.put("srNo", G.onDialogPositiveCBData);
                                                new NetworkHandler().execute(j, new NetworkCallback() {
                                                    @Override
                                                    public void onComplete(String s) {
                                                        ((Main) getActivity()).dismissDialog();
                                                        Integer btn1 = R.string.close;
                                                        if (s == null)
                                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, btn1, null);
                                                        else if (s.equals("fail"))
                                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, btn1, null);
                                                        else {
                                                            try {
                                                                JSONArray json = new JSONArray(s);
                                                                JSONObject j;
                                                                LinearLayout con;
                                                                for (int i = 0; i < json.length(); i++) {
                                                                    if (json.getJSONObject(i).has("problem")) {
                                                                        j = json.getJSONObject(i).getJSONObject("problem");
                                                                        con = getScon(getCon(R.id.vtcon));
                                                                        ctt(con, "xx", "Task ID", j.has("taskId") ? j.getString("taskId") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Status", j.has("status") ? j.getString("status") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Type", j.has("type") ? j.getString("type") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Sub Type", j.has("subType") ? j.getString("subType") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Sub Sub Type", j.has("subSubType") ? j.getString("subSubType") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Resolution Date", j.has("resolutionDate") ? j.getString("resolutionDate") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Case Type", j.has("caseType") ? j.getString("caseType") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "SLA", j.has("sla") ? j.getString("sla") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Description", j.has("description") ? j.getString("description") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Comments", j.has("comments") ? j.getString("comments") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Time Raised", j.has("timeRaised") ? j.getString("timeRaised") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Time Changed", j.has("timeChanged") ? j.getString("timeChanged") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Activity Status", j.has("activityStatus") ? j.getString("activityStatus") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Created Date", j.has("createdDate") ? j.getString("createdDate") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Resolution", j.has("resolution") ? j.getString("resolution") : "", true, null, null, R.drawable.dggear1, null);
                                                                        ctt(con, "xx", "Resolution Time", j.has("resolutionTime") ? j.getString("resolutionTime") : "", true, null, null, R.drawable.dggear1, null);
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                });
                                                return null;
                                            }
                                        };
                                        ((Main) getActivity()).showInputDialog(R.string.search, R.string.app4srmsg, R.string.ok, R.string.cancel, R.string.a4lsit, null, null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        };
                        ((Main) getActivity()).showInputDialog(R.string.search, R.string.app4srmsg, R.string.ok, R.string.cancel, R.string.a4lsit, null, null);
                        return null;
                    }
                };
                ((Main) getActivity()).showListDialog(R.string.search, R.string.save, R.string.cancel, new JSONArray("[\"Multiple\",\"Single SR\"]").toString(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
