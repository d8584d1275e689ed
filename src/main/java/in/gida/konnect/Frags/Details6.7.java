package in.gida.konnect.Frags;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details6 {

    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    boolean poiCondition = false;
    int numMaterials = 0;

    Details d0;

    JSONObject r;
    Handler handler;

    HashMap<String, JSONArray> opts;

    public JSONObject data;


    private void showInputFields() {
        try {
            if (((LinearLayout) gi(R.id.comcon)).getChildCount() > 0) {
                ((LinearLayout) gi(R.id.comcon)).removeAllViews();
            }
            sv(R.id.comcon, true, null);
            ctt(getCon(R.id.comcon), "xx", "Update Comments", "", true, null, null,
                    R.drawable.dbbolt, 1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        String comm = G.onDialogPositiveCBData;
                                        if (comm.length() < 5) {
                                            ((Main) getActivity()).showDialog(R.string.missinginput, "Comments should be atleast 5 characters long", R.string.close, null);
                                            return null;
                                        }
                                        r.put("fun", "app6UpdateComments");
                                        r.put("taskId", data.getString("id"));
                                        r.put("comments", comm);
                                        new NetworkHandler().execute(r, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String result) {
                                                ((Main) getActivity()).dismissDialog();
                                                if (result == null) {
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                } else if (result.equals("fail")) {
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                } else {
                                                    if (result.equals("noir")) {
                                                        ((Main) getActivity()).showDialog(R.string.missinginput, "IR Form is yet to be generated. If you have already gone through the generation process, please check after waiting for 5 minutes.", R.string.close, null);
                                                        return;
                                                    }else{
                                                        ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                                    }
                                                }
                                            }
                                        });
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showInputDialog(R.string.comments, R.string.a6comments, R.string.ok, R.string.cancel, R.string.a6comments, null, null);
                            }
                        }, 1000);
                    }catch(Exception e1){}
                }
            });
            if (data.getString("uType").equals("j")) {
                sv(R.id.inpcon, true, null);
                final LinearLayout inpcon = (LinearLayout) gi(R.id.inpcon);
                if (data.has("rfisp")) {
                    ctt(inpcon, "fisp", "Faulty ISP/Copper Pair/NE/Technology Changed", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                        @Override
                        public Object call() throws Exception {
                            removeReduntantFields(new String[]{"selfisp", "atype", "stype", "ncode", "asts", "nen", "speed", "tech", "gpCon", "selPlanCon", "selSchemeCon", "otph", "notifyCustomerCon"});
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                G.onDialogListCB = new Callable<JSONObject>() {
                                                    @Override
                                                    public JSONObject call() throws Exception {
                                                        removeReduntantFields(new String[]{"selfisp", "atype", "stype", "ncode", "asts", "nen", "speed", "tech", "gpCon", "selPlanCon", "selSchemeCon", "otph", "notifyCustomerCon"});
                                                        data.put("fispt", G.onDialogListCBData);

                                                        fispSelected(inpcon);

                                                        return null;
                                                    }
                                                };
                                                ((Main) getActivity()).showListDialog(R.string.select, null, R.string.cancel, (data.has("rfispopts") ? data.getJSONArray("rfispopts") : new JSONArray("[\"NE Changed\",\"Technology Changed\",\"Faulty ISP\",\"Faulty Copper Pair\",\"Plan Changed\"]")).toString(), null);
                                            } catch (Exception e1) {}
                                        }
                                    });
                                    return null;
                                }
                            };
                            data.put("fisp", G.onDialogListCBData);
                            if (G.onDialogListCBData.equals("Yes")) {
                                ((Main) getActivity()).showDialog(R.string.confirm, R.string.a6confirm, R.string.proceed, R.string.cancel);
                            }
                            return null;
                        }
                    }, R.drawable.dbbolt, 1);
                }

                ctt(inpcon, "dpr", "DP Rehab Required", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        data.put("dpr", G.onDialogListCBData);

                        sv(R.id.photocon, G.onDialogListCBData.equals("Yes"), null);

                        if (d0.idMap.containsKey("sne")) {
                            data.remove("sne");
                            sv(0, false, (RelativeLayout) gi(d0.idMap.get("sne")).getParent());
                        }
                        if (d0.idMap.containsKey("dpno")) {
                            data.remove("dpno");
                            sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                        }

                        if (G.onDialogListCBIndex == 0) {
                            ctt(inpcon, "sne", "Same NE as GIS", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            data.put("sne", G.onDialogListCBData);

                                            if (d0.idMap.containsKey("dpno")) {
                                                data.remove("dpno");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                                            }

                                            if (G.onDialogListCBIndex == 1) {
                                                cte(inpcon, "dpno", "DP Number", "", true, "str3-300", R.drawable.dbbookmark, null);
                                            }

                                            if (G.onDialogListCBIndex == 0 && (!data.has("dpn") || data.getString("dpn").length() < 1)) {
                                                ((Main) getActivity()).showDialog(R.string.error, "You can't select this option", R.string.ok, null);
                                                ((TextView) gi(d0.idMap.get("sne"))).setText(Html.fromHtml("<b>Same NE as GIS: </b>"));
                                            }

                                            return null;
                                        }
                                    },
                                    R.drawable.dbbill, 1);
                        }
                        return null;
                    }
                }, R.drawable.dytype, null);
            } else {
                sv(R.id.inpcon, true, null);
                sv(R.id.ainpcon, true, null);
                sv(R.id.pdfcon, true, null);
                final LinearLayout inpcon = (LinearLayout) gi(R.id.inpcon);
                final LinearLayout ainpcon = (LinearLayout) gi(R.id.ainpcon);
                final LinearLayout pdfcon = (LinearLayout) gi(R.id.pdfcon);

                ctt(pdfcon, "xx", "Generate IR Form", "", true, null, null, R.drawable.dbbolt, 1)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onApp6PDFSave();
                            }
                        });
                final LinearLayout pdfvcon = (LinearLayout) gi(R.id.pdfcon);
                ctt(pdfcon, "xx", "View IR Form", "", true, null, null, R.drawable.dbbolt, 1)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    r.put("fun", "app6ViewPDF");
                                    r.put("taskId", data.getString("id"));

                                    new NetworkHandler().execute(r, new NetworkCallback() {
                                        @Override
                                        public void onComplete(String result) {
                                            ((Main) getActivity()).dismissDialog();
                                            if (result == null) {
                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                            } else if (result.equals("fail")) {
                                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                            } else {
                                                if (result.equals("noir")) {
                                                    ((Main) getActivity()).showDialog(R.string.missinginput, "IR Form is yet to be generated. If you have already gone through the generation process, please check after waiting for 5 minutes.", R.string.close, null);
                                                    return;
                                                }
                                                try {
                                                    final JSONObject obj = new JSONObject(result);
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                String url = obj.getString("url");
                                                                data.put("pdfGenerated", true);
                                                                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(G.url2 + url));
                                                                startActivity(intent);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                } catch (Exception e1) {}
                                            }
                                        }
                                    });
                                } catch (Exception e1){}
                            }
                        });
                pdfcon.setVisibility(View.GONE);
                pdfvcon.setVisibility(View.GONE);
                if (data.has("poiType") && data.has("poiNumber")) {
                    ctt(pdfcon, "poiver", "POI Verified", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dginfo, null);
                    ctt(pdfcon, "addver", "Address Verified", "Tap to select", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dginfo, null);
                    ctt(pdfcon, "custotp", "Customer OTP", data.has("custOTPTriggered") ? "Tap to enter" : "Tap to trigger", true, null, null, R.drawable.dginfo, null).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            safoOTPClicked("customer");
                        }
                    });
                    ctt(pdfcon, "userotp", "User OTP", data.has("userOTPTriggered") ? "Tap to enter" : "Tap to trigger", true, null, null, R.drawable.dginfo, null).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            safoOTPClicked("user");
                        }
                    });
                }

                if (data.has("ot") && data.getString("ot").equals("PlanUpgrade") && (!data.has("ftth") || (data.has("ftth") && data.has("gont")))) {
                    if (data.has("ftth")) {
                        ctt(inpcon, "outcome", "Outcome", "", true, new JSONArray("[\"Complete\",\"Cancel\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                pdfcon.setVisibility(View.GONE);
                                pdfvcon.setVisibility(View.GONE);

                                data.put("outcome", G.onDialogListCBData);

                                // Clear the inputs left over from a previous outcome
                                String[] tmp = new String[]{"carm", "cpem", "aucp", "carm", "pcMacId", "pcSNo", "rcan", "otph", "otps", "aptTime", "cmn", "cmno", "cmr", "reason", "ontm", "onts", "ontcs"};
                                for (int a = 0; a < tmp.length; a++) {
                                    if (data.has(tmp[a])) {
                                        data.remove(tmp[a]);
                                    }
                                    if (d0.idMap.containsKey(tmp[a])) {
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                    }
                                }

                                if (G.onDialogListCBIndex == 0) {
                                    ctt(ainpcon, "carm", "Customer Agreed To Return Modem", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            data.put("carm", G.onDialogListCBData);

                                            String[] tmp = new String[]{"cmn", "cmno", "cmr", "cpem", "aucp", "pcMacId", "pcSNo", "ontm", "onts", "ontcs"};
                                            for (int a = 0; a < tmp.length; a++) {
                                                if (data.has(tmp[a])) {
                                                    data.remove(tmp[a]);
                                                }
                                                if (d0.idMap.containsKey(tmp[a])) {
                                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                                }
                                            }

                                            cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                            cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                            ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);
                                            ctt(ainpcon, "cpem", "Old CPE Model", "", true, (data.has("ontms2") ? data.getJSONArray("ontms2") : data.getJSONArray("ontms")), null, R.drawable.dbbolt, 1);
                                            ctt(ainpcon, "aucp", "Already Using Compatible CPE", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dbbolt, 1);
                                            cte(ainpcon, "pcMacId", "Old MAC ID", "", true, "str8-20", R.drawable.dytype, null);
                                            cte(ainpcon, "pcSNo", "Old Serial Number", "", true, "str8-20", R.drawable.dytype, null);
                                            ctt(ainpcon, "ontm", (data.has("ot") && data.getString("ot").equals("PlanUpgrade") ? "New ONT Model" : "ONT Model"), "", true, data.getJSONArray("ontms"), new Callable() {
                                                @Override
                                                public Object call() throws Exception {
                                                    setONTSerial(ainpcon);
                                                    return null;
                                                }
                                            }, R.drawable.dytype, null);
                                            return null;
                                        }
                                    }, R.drawable.dbbolt, 1);
                                }
                                if (G.onDialogListCBIndex == 1) {
                                    String[] tmp1 = new String[]{"cmn", "cmno", "cmr", "reason", "rcan", "otph", "otps", "aptTime", "cmn", "cmno", "cmr", "otph", "otps"};
                                    for (int a = 0; a < tmp1.length; a++) {
                                        if (data.has(tmp1[a])) {
                                            data.remove(tmp1[a]);
                                        }
                                        if (d0.idMap.containsKey(tmp1[a])) {
                                            sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp1[a])).getParent());
                                        }
                                    }
                                    ctt(ainpcon, "reason", "SRP/ERP", "", true, opts.get("cancelReasonNames"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            String[] tmp = new String[]{"carm", "cpem", "aucp", "carm", "pcMacId", "pcSNo", "rcan", "otph", "otps", "aptTime", "cmn", "cmno", "cmr", "reason", "ontm", "onts", "ontcs"};
                                            for (int a = 0; a < tmp.length; a++) {
                                                if (data.has(tmp[a])) {
                                                    data.remove(tmp[a]);
                                                }
                                                if (d0.idMap.containsKey(tmp[a])) {
                                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                                }
                                            }

                                            cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                            cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                            ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);

                                            for (int a = 0; a < opts.get("cancelReasons").length(); a++) {
                                                data.put("srperpc", G.onDialogListCBData);
                                                if (opts.get("cancelReasons").getJSONObject(a).getString("n").equals(G.onDialogListCBData)) {
                                                    JSONObject reason = opts.get("cancelReasons").getJSONObject(a);
                                                    data.put("reason", reason);
                                                    if (reason.has("ct") && reason.has("otpr") && reason.getString("otpr").equals("Yes")) {
                                                        cte(ainpcon, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype, null);
                                                        ctt(ainpcon, "otps", "", data.has("*otp*") ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert, null)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                                @Override
                                                                                public JSONObject call() throws Exception {
                                                                                    JSONObject d = new JSONObject();
                                                                                    d.put("fun", "app6SendOTP");
                                                                                    d.put("reason", reason);
                                                                                    d.put("cancel", 1);
                                                                                    d.put("taskId", data.getString("id"));
                                                                                    if (data.has("an")) {
                                                                                        d.put("an", data.getString("an"));
                                                                                    }
                                                                                    if (G.onDialogListCBData.equals("Yes")) {
                                                                                        d.put("getUpdatedDetails", true);
                                                                                    }
                                                                                    if (data.has("email")) {
                                                                                        d.put("email", data.getString("email"));
                                                                                    }
                                                                                    d.put("mobile", data.getString("mob"));
                                                                                    new NetworkHandler().execute(d, new NetworkCallback() {
                                                                                        @Override
                                                                                        public void onComplete(String result) {
                                                                                            try {
                                                                                                ((Main) getActivity()).dismissDialog();
                                                                                                if (result == null) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                                                } else if (result.equals("fail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                                                } else if (result.equals("esbFail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                                                } else {
                                                                                                    data.put("*otp*", result.split("_")[1]);
                                                                                                    ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend OTP"));
                                                                                                    ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer", R.string.close, null);
                                                                                                }
                                                                                            } catch (Exception e) {
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                    ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                                                                    return null;
                                                                                }
                                                                            };
                                                                            ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                    if (reason.has("n") && reason.getString("n").toLowerCase().matches(".*interested.*")) {
                                                        ctt(ainpcon, "rcan", "Reason for cancellation", "", true, new JSONArray("[\"Requires plan change\",\"Requires choice number\",\"Connection already installed\",\"Booked other operator connection\",\"Wrong commitment by FSE\",\"Customer wants connection at different address\"]"), null, R.drawable.dytype, null);
                                                    } else {
                                                        ctt(getCon(R.id.ainpcon), "aptTime", "Appointment Time", "Select date and time", true, null, null, R.drawable.dytime, null)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        hideKeyboard();
                                                                        G.selDateCB = new Callable() {
                                                                            @Override
                                                                            public Object call() throws Exception {
                                                                                // Appointment must be at least a minute and at most a week ahead
                                                                                if (d0.calendar.getTime().getTime() < new Date().getTime() + 60 * 1000) {
                                                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                                                } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                                                                } else {
                                                                                    data.put("aptTime", df.format(d0.calendar.getTime()));
                                                                                    SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                                                    ((TextView) gi(d0.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + df1.format(d0.calendar.getTime())));
                                                                                    ((Button) gi(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
                                                                                }
                                                                                return null;
                                                                            }
                                                                        };
                                                                        showDatePicker();
                                                                    }
                                                                });
                                                    }
                                                }
                                            }
                                            return null;
                                        }
                                    }, R.drawable.dgbookmark, 1);
                                }
                                return null;
                            }
                        }, R.drawable.dbbolt, 1);
                    } else {
                        sv(R.id.btncancel1, false, null);
                        ctt(inpcon, "outcome", "Outcome", "", true, new JSONArray("[\"Complete\",\"Cancel\",\"Reschedule\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                pdfcon.setVisibility(View.GONE);
                                pdfvcon.setVisibility(View.GONE);

                                data.remove("*otp*");
                                data.put("outcome", G.onDialogListCBData);

                                String[] tmp = new String[]{"cpem", "aucp", "pcMacId", "pcSNo", "cmn", "cmno", "cmr", "otps", "otph", "dpr", "sne", "dpno", "aptTime", "carm", "reason", "cmn", "cmno", "carm", "csign", "esign", "mphoto", "rsfphoto", "cpephoto"};
                                for (int a = 0; a < tmp.length; a++) {
                                    if (data.has(tmp[a])) {
                                        data.remove(tmp[a]);
                                    }
                                    if (d0.idMap.containsKey(tmp[a])) {
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                    }
                                }

                                if (G.onDialogListCBIndex == 1) {
                                    ctt(ainpcon, "reason", "SRP/ERP", "", true, opts.get("cancelReasonNames"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            String[] tmp = new String[]{"otph", "otps", "aptTime", "cmn", "cmno", "cmr", "rcan"};
                                            for (int a = 0; a < tmp.length; a++) {
                                                if (data.has(tmp[a])) {
                                                    data.remove(tmp[a]);
                                                }
                                                if (d0.idMap.containsKey(tmp[a])) {
                                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                                }
                                            }

                                            cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                            cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                            ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);

                                            for (int a = 0; a < opts.get("cancelReasons").length(); a++) {
                                                data.put("srperpc", G.onDialogListCBData);
                                                if (opts.get("cancelReasons").getJSONObject(a).getString("n").equals(G.onDialogListCBData)) {
                                                    JSONObject reason = opts.get("cancelReasons").getJSONObject(a);
                                                    data.put("reason", reason);
                                                    if (reason.has("ct") && reason.has("otpr") && reason.getString("otpr").equals("Yes")) {
                                                        cte(ainpcon, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype, null);
                                                        ctt(ainpcon, "otps", "", data.has("*otp*") ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert, null)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                                @Override
                                                                                public JSONObject call() throws Exception {
                                                                                    JSONObject d = new JSONObject();
                                                                                    d.put("fun", "app6SendOTP");
                                                                                    d.put("taskId", data.getString("id"));
                                                                                    if (data.has("email")) {
                                                                                        d.put("email", data.getString("email"));
                                                                                    }
                                                                                    if (data.has("an")) {
                                                                                        d.put("an", data.getString("an"));
                                                                                    }
                                                                                    if (G.onDialogListCBData.equals("Yes")) {
                                                                                        d.put("getUpdatedDetails", true);
                                                                                    }
                                                                                    d.put("mobile", data.getString("mob"));
                                                                                    d.put("reason", reason);
                                                                                    d.put("cancel", 1);
                                                                                    new NetworkHandler().execute(d, new NetworkCallback() {
                                                                                        @Override
                                                                                        public void onComplete(String result) {
                                                                                            try {
                                                                                                ((Main) getActivity()).dismissDialog();
                                                                                                if (result == null) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                                                } else if (result.equals("fail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                                                } else if (result.equals("esbFail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                                                } else {
                                                                                                    data.put("*otp*", result.split("_")[1]);
                                                                                                    ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend OTP"));
                                                                                                    ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer", R.string.close, null);
                                                                                                }
                                                                                            } catch (Exception e) {
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                    ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                                                                    return null;
                                                                                }
                                                                            };
                                                                            ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                    if (reason.has("n") && reason.getString("n").toLowerCase().matches(".*interested.*")) {
                                                        ctt(ainpcon, "rcan", "Reason for cancellation", "", true, new JSONArray("[\"Requires change\",\"Requires choice number\",\"Connection already installed\",\"Booked other operator connection\",\"Wrong commitment by FSE\",\"Customer wants connection at different address\"]"), null, R.drawable.dytype, null);
                                                    } else {
                                                        ctt(getCon(R.id.ainpcon), "aptTime", "Appointment Time", "Select date and time", true, null, null, R.drawable.dytime, null)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        hideKeyboard();
                                                                        G.selDateCB = new Callable() {
                                                                            @Override
                                                                            public Object call() throws Exception {
                                                                                if (d0.calendar.getTime().getTime() < new Date().getTime() + 60 * 1000) {
                                                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                                                } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                                                                } else {
                                                                                    data.put("aptTime", df.format(d0.calendar.getTime()));
                                                                                    SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                                                    ((TextView) gi(d0.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + df1.format(d0.calendar.getTime())));
                                                                                    ((Button) gi(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
                                                                                }
                                                                                return null;
                                                                            }
                                                                        };
                                                                        showDatePicker();
                                                                    }
                                                                });
                                                    }
                                                }
                                            }
                                            return null;
                                        }
                                    }, R.drawable.dgbookmark, 1);
                                } else if (G.onDialogListCBIndex == 0) {
                                    ctt(ainpcon, "carm", "Customer Agreed To Return Modem", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            data.put("carm", G.onDialogListCBData);

                                            String[] tmp = new String[]{"cpem", "aucp", "pcMacId", "pcSNo", "cmn", "cmno", "cmr", "otps", "otph", "dpr", "sne", "dpno", "csign", "esign", "mphoto", "rsfphoto", "cpephoto", "cpec"};
                                            for (int a = 0; a < tmp.length; a++) {
                                                if (data.has(tmp[a])) {
                                                    data.remove(tmp[a]);
                                                }
                                                if (d0.idMap.containsKey(tmp[a])) {
                                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                                }
                                            }

                                            r.put("app", true);
                                            r.put("fun", "app6GetModems");
                                            ctt(ainpcon, "cpem", "", "CPE Model", true, null, null, R.drawable.alert, null)
                                                    .setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                new NetworkHandler().execute(r, new NetworkCallback() {
                                                                    @Override
                                                                    public void onComplete(String result) {
                                                                        if (result == null) {
                                                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                        } else if (result.equals("fail")) {
                                                                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                                        } else {
                                                                            try {
                                                                                JSONArray models = new JSONArray(result);
                                                                                JSONArray list = new JSONArray();
                                                                                for (int a = 0; a < models.length(); a++) {
                                                                                    try {
                                                                                        if (models.getJSONObject(a).has("name")) {
                                                                                            list.put(models.getJSONObject(a).getString("name"));
                                                                                        }
                                                                                    } catch (JSONException e1) {
                                                                                    }
                                                                                }
                                                                                G.onDialogListCB = new Callable<JSONObject>() {
                                                                                    @Override
                                                                                    public JSONObject call() throws Exception {
                                                                                        data.put("cpem", G.onDialogListCBData);
                                                                                        ((TextView) gi(d0.idMap.get("cpem"))).setText(Html.fromHtml("<b>CPE Model: </b>" + G.onDialogListCBData));
                                                                                        return null;
                                                                                    }
                                                                                };
                                                                                ((Main) getActivity()).showListDialog("Modem", null, null, list.toString(), "Modem");
                                                                            } catch (JSONException ignored) {
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    });
                                            ctt(ainpcon, "aucp", "Aready Using Compatible CPE", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dbbolt, 1);
                                            cte(ainpcon, "pcMacId", "MAC ID", "", true, "str8-20", R.drawable.dytype, null);
                                            cte(ainpcon, "pcSNo", "Serial Number", "", true, "str8-20", R.drawable.dytype, null);
                                            cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                            cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                            ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);
                                            ctt(ainpcon, "cpec", "CPE at Center Location", "Tap To Select", true,
                                                    new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                                        @Override
                                                        public Object call() throws Exception {
                                                            if (data.has("cpecr")) {
                                                                data.remove("cpecr");
                                                            }
                                                            if (d0.idMap.containsKey("cpecr")) {
                                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpecr")).getParent());
                                                            }
                                                            data.put("cpec", G.onDialogListCBData);

                                                            if (data.getString("cpec").equals("No")) {
                                                                ctt(ainpcon, "cpecr", "Reason For CPE Not at Center Location", "Tap To Select", true,
                                                                        new JSONArray("[\"Power point not available\",\"Internal wiring not available, Customer refused for open wiring\",\"Customer don’t want CPE at Centre location\",\"Customer will improve coverage with extenders\",\"Customer using only Voice\"]"),
                                                                        null, R.drawable.dgbookmark, 1);
                                                            }
                                                            return null;
                                                        }
                                                    }, R.drawable.dgbolt, 1);
                                            cte(ainpcon, "otph", "Enter Happy Code", "", true, "num3-100000", R.drawable.dytype, null);
                                            ctt(ainpcon, "otps", "", data.has("*hc*") ? "Resend Happy Code" : "Send Happy Code", true, null, null, R.drawable.alert, null)
                                                    .setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                G.onDialogListCB = new Callable<JSONObject>() {
                                                                    @Override
                                                                    public JSONObject call() throws Exception {
                                                                        final JSONObject d = new JSONObject();
                                                                        d.put("rtr", G.onDialogListCBData);
                                                                        G.onDialogListCB = new Callable<JSONObject>() {
                                                                            @Override
                                                                            public JSONObject call() throws Exception {
                                                                                d.put("fun", "app6SendOTP");
                                                                                d.put("taskId", data.getString("id"));
                                                                                if (data.has("email")) {
                                                                                    d.put("email", data.getString("email"));
                                                                                }
                                                                                if (data.has("an")) {
                                                                                    d.put("an", data.getString("an"));
                                                                                }
                                                                                if (G.onDialogListCBData.equals("Yes")) {
                                                                                    d.put("getUpdatedDetails", true);
                                                                                }
                                                                                d.put("mobile", data.getString("mob"));
                                                                                new NetworkHandler().execute(d, new NetworkCallback() {
                                                                                    @Override
                                                                                    public void onComplete(String result) {
                                                                                        try {
                                                                                            ((Main) getActivity()).dismissDialog();
                                                                                            if (result == null) {
                                                                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                                            } else if (result.equals("esbFail")) {
                                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                                            } else if (result.equals("fail")) {
                                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                                            } else if (result.equals("esbFail")) {
                                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                                            } else {
                                                                                                data.put("*hc*", result.split("_")[1]);
                                                                                                ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend Happy Code"));
                                                                                                ((Main) getActivity()).showDialog(R.string.sent, "The Happy Code has been sent to the customer", R.string.close, null);
                                                                                            }
                                                                                        } catch (Exception e) {
                                                                                        }
                                                                                    }
                                                                                });
                                                                                ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the Happy Code is sent to the customer", null, null);
                                                                                return null;
                                                                            }
                                                                        };
                                                                        ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                                        return null;
                                                                    }
                                                                };
                                                                if (data.has("exCircle")) {
                                                                    G.onDialogListCBData = "";
                                                                    G.onDialogListCB.call();
                                                                } else {
                                                                    ((Main) getActivity()).showListDialog(R.string.reason, null, R.string.cancel, (new JSONArray("[\"Airtel Thanks app owner is not available\",\"Customer denied to install Airtel Thanks app\",\"Invalid or Wrong RTN number Captured\",\"Customer not using smartphone\"]")).toString(), null);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });

                                            data.remove("pdfGenerated");
                                            data.remove("custOTPTriggered");
                                            data.remove("custOTPVerified");
                                            data.remove("userOTPTriggered");
                                            data.remove("userOTPVerified");

                                            String[] t = {"csign", "esign"};
                                            String[] t1 = {"Customer's Signature", "My Signature"};
                                            for (int a = 0; a < t1.length; a++) {
                                                final RelativeLayout tmpView = ctt(ainpcon, t[a], t1[a], "", true, null, null, R.drawable.dbcamera, 1);
                                                tmpView.setTag(t[a] + "_" + t1[a]);
                                                tmpView.setOnClickListener(d0.signatureClickListener);
                                            }

                                            t = new String[]{"mphoto", "rsfphoto", "cpephoto"};
                                            t1 = new String[]{"My Photo", "Photo of Rossette/Splitter/Face plate", "Photo of CPE location"};
                                            for (int a = 0; a < t1.length; a++) {
                                                poiCondition = true;
                                                final RelativeLayout tmpView = ctt(ainpcon, t[a], t1[a], "Tap to take photo", true, null, null, R.drawable.dbcamera, 1);
                                                tmpView.setTag(t[a] + "_" + t1[a]);
                                                tmpView.setOnClickListener(d0.individualPhotoClickListener);
                                            }

                                            if (d0.idMap.containsKey("dpr")) {
                                                data.remove("dpr");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpr")).getParent());
                                            }
                                            if (d0.idMap.containsKey("sne")) {
                                                data.remove("sne");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("sne")).getParent());
                                            }
                                            if (d0.idMap.containsKey("dpno")) {
                                                data.remove("dpno");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                                            }

                                            if (data.has("irf")) {
                                                pdfcon.setVisibility(View.VISIBLE);
                                                pdfvcon.setVisibility(View.VISIBLE);
                                            }

                                            ctt(ainpcon, "dpr", "DP Rehab Required", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                                @Override
                                                public Object call() throws Exception {
                                                    data.put("dpr", G.onDialogListCBData);

                                                    sv(R.id.photocon, G.onDialogListCBData.equals("Yes"), null);

                                                    if (d0.idMap.containsKey("sne")) {
                                                        data.remove("sne");
                                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("sne")).getParent());
                                                    }
                                                    if (d0.idMap.containsKey("dpno")) {
                                                        data.remove("dpno");
                                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                                                    }
                                                    if (G.onDialogListCBIndex == 0) {
                                                        ctt(ainpcon, "sne", "Same NE as GIS", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                                                    @Override
                                                                    public Object call() throws Exception {
                                                                        data.put("sne", G.onDialogListCBData);

                                                                        if (d0.idMap.containsKey("dpno")) {
                                                                            data.remove("dpno");
                                                                            sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                                                                        }

                                                                        if (G.onDialogListCBIndex == 1) {
                                                                            cte(ainpcon, "dpno", "DP Number", "", true, "str3-300", R.drawable.dbbookmark, null);
                                                                        }

                                                                        if (G.onDialogListCBIndex == 0 && (!data.has("dpn") || data.getString("dpn").length() < 1)) {
                                                                            ((Main) getActivity()).showDialog(R.string.error, "You can't select this option", R.string.ok, null);
                                                                            ((TextView) gi(d0.idMap.get("sne"))).setText(Html.fromHtml("<b>Same NE as GIS: </b>"));
                                                                        }

                                                                        return null;
                                                                    }
                                                                },
                                                                R.drawable.dbbill, 1);
                                                    }
                                                    return null;
                                                }
                                            }, R.drawable.dytype, null);
                                            return null;
                                        }
                                    }, R.drawable.dytype, null);
                                } else if (G.onDialogListCBIndex == 2) {
                                    cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                    cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                    ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);
                                    ctt(getCon(R.id.ainpcon), "aptTime", "Appointment Time", "Select date and time", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hideKeyboard();
                                            G.selDateCB = new Callable() {
                                                @Override
                                                public Object call() throws Exception {
                                                    if (d0.calendar.getTime().getTime() < new Date().getTime() + 60 * 1000) {
                                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                    } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                                    } else {
                                                        data.put("aptTime", df.format(d0.calendar.getTime()));
                                                        SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                        ((TextView) gi(d0.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + df1.format(d0.calendar.getTime())));
                                                        ((Button) gi(R.id.btnresched1)).setText(getResources().getString(R.string.reschedule));
                                                    }
                                                    return null;
                                                }
                                            };
                                            showDatePicker();
                                        }
                                    });
                                    cte(ainpcon, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype, null);
                                    ctt(ainpcon, "otps", "", data.has("*otp*") ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert, null)
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        G.onDialogListCB = new Callable<JSONObject>() {
                                                            @Override
                                                            public JSONObject call() throws Exception {
                                                                JSONObject d = new JSONObject();
                                                                d.put("fun", "app6SendOTP");
                                                                d.put("taskId", data.getString("id"));
                                                                if (data.has("an")) {
                                                                    d.put("an", data.getString("an"));
                                                                }
                                                                if (G.onDialogListCBData.equals("Yes")) {
                                                                    d.put("getUpdatedDetails", true);
                                                                }
                                                                if (data.has("email")) {
                                                                    d.put("email", data.getString("email"));
                                                                }
                                                                d.put("mobile", data.getString("mob"));
                                                                new NetworkHandler().execute(d, new NetworkCallback() {
                                                                    @Override
                                                                    public void onComplete(String result) {
                                                                        try {
                                                                            ((Main) getActivity()).dismissDialog();
                                                                            if (result == null) {
                                                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                            } else if (result.equals("fail")) {
                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                            } else if (result.equals("esbFail")) {
                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                            } else {
                                                                                data.put("*otp*", result.split("_")[1]);
                                                                                ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend OTP"));
                                                                                ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer", R.string.close, null);
                                                                            }
                                                                        } catch (Exception e) {
                                                                        }
                                                                    }
                                                                });
                                                                ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                                                return null;
                                                            }
                                                        };
                                                        ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                                return null;
                            }
                        }, R.drawable.dbbolt, 1);
                    }
                } else {
                    sv(R.id.btncancel1, false, null);

                    if (data.has("ftth")) {
                        // Outcomes offered depend on the task's configuration and wiring state
                        JSONArray outcomes = new JSONArray("[\"Cancel\"]");
                        if (data.has("doConfig") && !data.has("configCompleted")) {
                            outcomes.put("Complete");
                        }
                        if (!data.has("gont") || (data.has("doWiring"))) {
                            outcomes.put("Reschedule");
                        }
                        if (data.has("gont") && data.has("doWiring") && !data.has("wiringCompleted")) {
                            if (data.has("wiringOnsite")) {
                                outcomes.put("Complete Wiring");
                            } else {
                                outcomes.put("Wiring Onsite");
                            }
                        }
                        if (data.has("staticip")) {
                            outcomes.put("Complete");
                        }
                        ctt(inpcon, "outcome", "Outcome", "", true, outcomes, new Callable() {
                            @Override
                            public Object call() throws Exception {
                                pdfcon.setVisibility(View.GONE);
                                pdfvcon.setVisibility(View.GONE);
                                hideExtCon();

                                data.remove("*otp*");
                                data.put("outcome", G.onDialogListCBData);

                                String[] tmp = new String[]{"reason", "cmn", "cmno", "cmr", "rcan", "aptTime", "otph", "otps", "ontm", "onts", "ontcs", "cper", "cpem", "pcMacId", "pcSNo", "pcgv", "cpec", "cpecr", "csign", "esign", "mphoto", "rsfphoto", "cpephoto"};
                                for (int a = 0; a < tmp.length; a++) {
                                    if (data.has(tmp[a])) {
                                        data.remove(tmp[a]);
                                    }
                                    if (d0.idMap.containsKey(tmp[a])) {
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                    }
                                }

                                if (G.onDialogListCBData.equals("Cancel")) {
                                    cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                    cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                    ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);
                                    ctt(ainpcon, "reason", "SRP/ERP", "", true, opts.get("cancelReasonNames"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            String[] tmp = new String[]{"rcan", "otph", "otps", "aptTime"};
                                            for (int a = 0; a < tmp.length; a++) {
                                                if (data.has(tmp[a])) {
                                                    data.remove(tmp[a]);
                                                }
                                                if (d0.idMap.containsKey(tmp[a])) {
                                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                                }
                                            }
                                            for (int a = 0; a < opts.get("cancelReasons").length(); a++) {
                                                data.put("srperpc", G.onDialogListCBData);
                                                if (opts.get("cancelReasons").getJSONObject(a).getString("n").equals(G.onDialogListCBData)) {
                                                    JSONObject reason = opts.get("cancelReasons").getJSONObject(a);
                                                    data.put("reason", reason);
                                                    if (reason.has("ct") && reason.has("otpr") && reason.getString("otpr").equals("Yes")) {
                                                        cte(ainpcon, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype, null);
                                                        ctt(ainpcon, "otps", "", data.has("*otp*") ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert, null)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                                @Override
                                                                                public JSONObject call() throws Exception {
                                                                                    JSONObject d = new JSONObject();
                                                                                    d.put("fun", "app6SendOTP");
                                                                                    d.put("taskId", data.getString("id"));
                                                                                    if (data.has("an")) {
                                                                                        d.put("an", data.getString("an"));
                                                                                    }
                                                                                    if (G.onDialogListCBData.equals("Yes")) {
                                                                                        d.put("getUpdatedDetails", true);
                                                                                    }
                                                                                    if (data.has("email")) {
                                                                                        d.put("email", data.getString("email"));
                                                                                    }
                                                                                    d.put("mobile", data.getString("mob"));
                                                                                    d.put("reason", reason);
                                                                                    d.put("cancel", 1);
                                                                                    new NetworkHandler().execute(d, new NetworkCallback() {
                                                                                        @Override
                                                                                        public void onComplete(String result) {
                                                                                            try {
                                                                                                ((Main) getActivity()).dismissDialog();
                                                                                                if (result == null) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                                                } else if (result.equals("esbFail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                                                } else if (result.equals("fail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                                                } else {
                                                                                                    data.put("*otp*", result.split("_")[1]);
                                                                                                    ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend OTP"));
                                                                                                    ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer", R.string.close, null);
                                                                                                }
                                                                                            } catch (Exception e) {
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                    ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                                                                    return null;
                                                                                }
                                                                            };
                                                                            ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                    if (reason.has("n") && reason.getString("n").toLowerCase().matches(".*interested.*")) {
                                                        ctt(ainpcon, "rcan", "Reason for cancellation", "", true, new JSONArray("[\"Requires plan change\",\"Requires choice number\",\"Connection already installed\",\"Booked other operator connection\",\"Wrong commitment by FSE\",\"Customer wants connection at different address\"]"), null, R.drawable.dytype, null);
                                                    } else {
                                                        ctt(getCon(R.id.ainpcon), "aptTime", "Appointment Time", "Select date and time", true, null, null, R.drawable.dytime, null)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        hideKeyboard();
                                                                        G.selDateCB = new Callable() {
                                                                            @Override
                                                                            public Object call() throws Exception {
                                                                                if (d0.calendar.getTime().getTime() < new Date().getTime() + 60 * 1000) {
                                                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                                                } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                                                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                                                                } else {
                                                                                    data.put("aptTime", df.format(d0.calendar.getTime()));
                                                                                    SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                                                    ((TextView) gi(d0.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + df1.format(d0.calendar.getTime())));
                                                                                }
                                                                                return null;
                                                                            }
                                                                        };
                                                                        showDatePicker();
                                                                    }
                                                                });
                                                    }
                                                }
                                            }
                                            return null;
                                        }
                                    }, R.drawable.dgbookmark, 1);
                                } else if (G.onDialogListCBData.equals("Complete") || G.onDialogListCBData.equals("Complete Wiring")) {

                                    cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                    cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                    if (data.has("gont") && !G.onDialogListCBData.equals("Complete Wiring")) {
                                        ctt(ainpcon, "ontm", "ONT Model", "", true, data.getJSONArray("ontms"), new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                setONTSerial(ainpcon);
                                                return null;
                                            }
                                        }, R.drawable.dytype, null);
                                        if (data.has("ocped")) {
                                            ctt(ainpcon, "cper", "Old CPE Recovered", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dbbolt, 1);

                                            if (data.has("rtech")) {
                                                RelativeLayout x = ctt(ainpcon, "cpem", "", "Old CPE Model", true, null, null, R.drawable.alert, null);
                                                r.put("app", true);
                                                r.put("fun", "app6GetModems");
                                                x.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            new NetworkHandler().execute(r, new NetworkCallback() {
                                                                @Override
                                                                public void onComplete(String result) {
                                                                    if (result == null) {
                                                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                    } else if (result.equals("fail")) {
                                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                                    } else {
                                                                        try {
                                                                            JSONArray opts = new JSONArray(result);
                                                                            JSONArray list = new JSONArray();
                                                                            for (int a = 0; a < opts.length(); a++) {
                                                                                try {
                                                                                    if (opts.getJSONObject(a).has("name")) {
                                                                                        list.put(opts.getJSONObject(a).getString("name"));
                                                                                    }
                                                                                } catch (JSONException e1) {
                                                                                }
                                                                            }
                                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                                @Override
                                                                                public JSONObject call() throws Exception {
                                                                                    data.put("cpem", G.onDialogListCBData);
                                                                                    ((TextView) gi(d0.idMap.get("cpem"))).setText(Html.fromHtml("<b>Old CPE Model: </b>" + G.onDialogListCBData));
                                                                                    return null;
                                                                                }
                                                                            };
                                                                            ((Main) getActivity()).showListDialog("Modem", null, null, list.toString(), "Modem");
                                                                        } catch (JSONException ignored) {
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });
                                            } else {
                                                ctt(ainpcon, "cpem", "Old CPE Model", "", true, data.getJSONArray("ontms"), null, R.drawable.dbbolt, 1);
                                            }

                                            cte(ainpcon, "pcMacId", "Old MAC ID", "", true, "str8-20", R.drawable.dytype, null);
                                            cte(ainpcon, "pcSNo", "Old Serial Number", "", true, "str8-20", R.drawable.dytype, null);
                                        }
                                    }
                                    if (data.has("pcg")) {
                                        ctt(ainpcon, "pcgv", "Parallel Connection Given", "", true, new JSONArray("[\"0\",\"1\",\"2\"]"), null, R.drawable.dbbolt, 1);
                                    }

                                    ctt(ainpcon, "cmr", "Relationship with customer", "", true,
                                            new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"),
                                            null, R.drawable.dytype, null);

                                    if (!data.has("gont")) {
                                        cte(ainpcon, "otph", "Enter Happy Code", "", true, "num3-100000", R.drawable.dytype, null);

                                        ctt(ainpcon, "cpec", "CPE at Center Location", "Tap To Select", true,
                                                new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                                    @Override
                                                    public Object call() throws Exception {
                                                        if (data.has("cpecr")) {
                                                            data.remove("cpecr");
                                                        }
                                                        if (d0.idMap.containsKey("cpecr")) {
                                                            sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpecr")).getParent());
                                                        }
                                                        data.put("cpec", G.onDialogListCBData);

                                                        if (data.getString("cpec").equals("No")) {
                                                            ctt(ainpcon, "cpecr", "Reason For CPE Not at Center Location", "Tap To Select", true,
                                                                    new JSONArray("[\"Power point not available\",\"Internal wiring not available, Customer refused for open wiring\",\"Customer don’t want CPE at Centre location\",\"Customer will improve coverage with extenders\",\"Customer using only Voice\"]"),
                                                                    null, R.drawable.dgbookmark, 1);
                                                        }
                                                        return null;
                                                    }
                                                }, R.drawable.dgbolt, 1);

                                        ctt(ainpcon, "otps", "", data.has("*otp*") ? "Resend Happy Code" : "Send Happy Code", true, null, null, R.drawable.alert, null)
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                @Override
                                                                public JSONObject call() throws Exception {
                                                                    final JSONObject d = new JSONObject();
                                                                    d.put("rtr", G.onDialogListCBData);
                                                                    G.onDialogListCB = new Callable<JSONObject>() {
                                                                        @Override
                                                                        public JSONObject call() throws Exception {
                                                                            d.put("fun", "app6SendOTP");
                                                                            d.put("taskId", data.getString("id"));
                                                                            if (data.has("email")) {
                                                                                d.put("email", data.getString("email"));
                                                                            }
                                                                            if (data.has("an")) {
                                                                                d.put("an", data.getString("an"));
                                                                            }
                                                                            if (G.onDialogListCBData.equals("Yes")) {
                                                                                d.put("getUpdatedDetails", true);
                                                                            }
                                                                            d.put("mobile", data.getString("mob"));
                                                                            new NetworkHandler().execute(d, new NetworkCallback() {
                                                                                @Override
                                                                                public void onComplete(String result) {
                                                                                    try {
                                                                                        ((Main) getActivity()).dismissDialog();
                                                                                        if (result == null) {
                                                                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                                        } else if (result.equals("fail")) {
                                                                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                                        } else {
                                                                                            data.put("*hc*", result.split("_")[1]);
                                                                                            ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend Happy Code"));
                                                                                            ((Main) getActivity()).showDialog(R.string.sent, "The Happy Code has been sent to the customer", R.string.close, null);
                                                                                        }
                                                                                    } catch (Exception e) {
                                                                                    }
                                                                                }
                                                                            });
                                                                            ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the Happy Code is sent to the customer", null, null);
                                                                            return null;
                                                                        }
                                                                    };
                                                                    ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                                    return null;
                                                                }
                                                            };
                                                            if (data.has("exCircle")) {
                                                                G.onDialogListCBData = "";
                                                                G.onDialogListCB.call();
                                                            } else {
                                                                ((Main) getActivity()).showListDialog(R.string.reason, null, R.string.cancel, (new JSONArray("[\"Airtel Thanks app owner is not available\",\"Customer denied to install Airtel Thanks app\",\"Invalid or Wrong RTN number Captured\",\"Customer not using smartphone\"]")).toString(), null);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });

                                        data.remove("pdfGenerated");

                                        if (data.has("custOTPTriggered")) {
                                            data.remove("custOTPTriggered");
                                        }
                                        if (data.has("custOTPVerified")) {
                                            data.remove("custOTPVerified");
                                        }
                                        if (data.has("userOTPTriggered")) {
                                            data.remove("userOTPTriggered");
                                        }
                                        if (data.has("userOTPVerified")) {
                                            data.remove("userOTPVerified");
                                        }
                                        String[] t = {"csign", "esign"};
                                        String[] t1 = {"Customer's Signature", "My Signature"};
                                        for (int a = 0; a < t1.length; a++) {
                                            final RelativeLayout tmpView = ctt(ainpcon, t[a], t1[a], "", true, null, null, R.drawable.dbcamera, 1);
                                            tmpView.setTag(t[a] + "_" + t1[a]);
                                            tmpView.setOnClickListener(d0.signatureClickListener);
                                        }

                                        t = new String[]{"mphoto", "rsfphoto", "cpephoto"};
                                        t1 = new String[]{"My Photo", "Photo of Rossette/Splitter/Face plate", "Photo of CPE location"};
                                        for (int a = 0; a < t1.length; a++) {
                                            poiCondition = true;
                                            final RelativeLayout tmpView = ctt(ainpcon, t[a], t1[a], "Tap to take photo", true, null, null, R.drawable.dbcamera, 1);
                                            tmpView.setTag(t[a] + "_" + t1[a]);
                                            tmpView.setOnClickListener(d0.individualPhotoClickListener);
                                        }

                                        if (data.has("irf")) {
                                            pdfcon.setVisibility(View.VISIBLE);
                                            pdfvcon.setVisibility(View.VISIBLE);
                                        }

                                        showExtCon();
                                    }
                                } else if (G.onDialogListCBData.equals("Reschedule")) {
                                    cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                    cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                    ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);
                                    ctt(getCon(R.id.ainpcon), "aptTime", "Appointment Time", "Select date and time", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hideKeyboard();
                                            G.selDateCB = new Callable() {
                                                @Override
                                                public Object call() throws Exception {
                                                    if (d0.calendar.getTime().getTime() < new Date().getTime() + 60 * 1000) {
                                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                    } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                                    } else {
                                                        data.put("aptTime", df.format(d0.calendar.getTime()));
                                                        SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                        ((TextView) gi(d0.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + df1.format(d0.calendar.getTime())));
                                                    }
                                                    return null;
                                                }
                                            };
                                            showDatePicker();
                                        }
                                    });
                                    cte(ainpcon, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype, null);
                                    ctt(ainpcon, "otps", "", data.has("*hc*") ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert, null)
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        G.onDialogListCB = new Callable<JSONObject>() {
                                                            @Override
                                                            public JSONObject call() throws Exception {
                                                                JSONObject d = new JSONObject();
                                                                if (data.has("an")) {
                                                                    d.put("an", data.getString("an"));
                                                                }
                                                                if (G.onDialogListCBData.equals("Yes")) {
                                                                    d.put("getUpdatedDetails", true);
                                                                }
                                                                d.put("fun", "app6SendOTP");
                                                                d.put("taskId", data.getString("id"));
                                                                if (data.has("email")) {
                                                                    d.put("email", data.getString("email"));
                                                                }
                                                                d.put("reschedule", 1);
                                                                d.put("mobile", data.getString("mob"));
                                                                new NetworkHandler().execute(d, new NetworkCallback() {
                                                                    @Override
                                                                    public void onComplete(String result) {
                                                                        try {
                                                                            ((Main) getActivity()).dismissDialog();
                                                                            if (result == null) {
                                                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                            } else if (result.equals("fail")) {
                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                            } else if (result.equals("esbFail")) {
                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                            } else {
                                                                                data.put("*hc*", result.split("_")[1]);
                                                                                ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend OTP"));
                                                                                ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer", R.string.close, null);
                                                                            }
                                                                        } catch (Exception e) {
                                                                        }
                                                                    }
                                                                });
                                                                ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                                                return null;
                                                            }
                                                        };
                                                        ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                                return null;
                            }
                        }, R.drawable.dgbookmark, 1);
                    } else {

                        ctt(inpcon, "outcome", "Outcome", "", true, new JSONArray("[\"Complete\",\"Cancel\",\"Reschedule\"]"), new Callable() {
                            @Override
                            public Object call() throws Exception {
                                pdfcon.setVisibility(View.GONE);
                                pdfvcon.setVisibility(View.GONE);
                                hideExtCon();

                                data.remove("*otp*");
                                data.put("outcome", G.onDialogListCBData);

                                String[] tmp = new String[]{"reason", "cmn", "cmno", "cmr", "rcan", "aptTime", "otph", "otps", "dpr", "sne", "dpno", "pcgv", "pcMacId", "pcSNo", "cpem", "cper", "csign", "esign", "mphoto", "rsfphoto", "cpephoto", "cpec"};
                                for (int a = 0; a < tmp.length; a++) {
                                    if (data.has(tmp[a])) {
                                        data.remove(tmp[a]);
                                    }
                                    if (d0.idMap.containsKey(tmp[a])) {
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get(tmp[a])).getParent());
                                    }
                                }

                                if (G.onDialogListCBIndex == 1) {

                                    cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                    cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                    ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);

                                    ctt(ainpcon, "reason", "SRP/ERP", "", true, opts.get("cancelReasonNames"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if (d0.idMap.containsKey("rcan")) {
                                                data.remove("rcan");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("rcan")).getParent());
                                            }
                                            if (d0.idMap.containsKey("otph")) {
                                                data.remove("otph");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("otph")).getParent());
                                            }
                                            if (d0.idMap.containsKey("otps")) {
                                                data.remove("otps");
                                                data.remove("*otp*");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("otps")).getParent());
                                            }
                                            if (d0.idMap.containsKey("aptTime")) {
                                                data.remove("aptTime");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("aptTime")).getParent());
                                            }
                                            if (d0.idMap.containsKey("csign")) {
                                                poiCondition = false;
                                                data.remove("csign");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("csign")).getParent());
                                            }
                                            if (d0.idMap.containsKey("esign")) {
                                                data.remove("esign");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("esign")).getParent());
                                            }
                                            if (d0.idMap.containsKey("cpec")) {
                                                data.remove("cpec");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpec")).getParent());
                                            }
                                            if (d0.idMap.containsKey("cpecr")) {
                                                data.remove("cpecr");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpecr")).getParent());
                                            }
                                            if (d0.idMap.containsKey("cpecr")) {
                                                data.remove("cpecr");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpecr")).getParent());
                                            }
                                            if (d0.idMap.containsKey("mphoto")) {
                                                data.remove("mphoto");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("mphoto")).getParent());
                                            }
                                            if (d0.idMap.containsKey("rsfphoto")) {
                                                data.remove("rsfphoto");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("rsfphoto")).getParent());
                                            }
                                            if (d0.idMap.containsKey("cpephoto")) {
                                                data.remove("cpephoto");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpephoto")).getParent());
                                            }

                                            for (int a = 0; a < opts.get("cancelReasons").length(); a++) {
                                                data.put("srperpc", G.onDialogListCBData);
                                                if (opts.get("cancelReasons").getJSONObject(a).getString("n").equals(G.onDialogListCBData)) {
                                                    JSONObject reason = opts.get("cancelReasons").getJSONObject(a);
                                                    data.put("reason", reason);
                                                    if (reason.has("ct") && reason.has("otpr") && reason.getString("otpr").equals("Yes")) {
                                                        cte(ainpcon, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype, null);
                                                        ctt(ainpcon, "otps", "", data.has("*otp*") ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert, null)
                                                                .setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        try {
                                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                                @Override
                                                                                public JSONObject call() throws Exception {
                                                                                    JSONObject d = new JSONObject();
                                                                                    d.put("fun", "app6SendOTP");
                                                                                    d.put("taskId", data.getString("id"));
                                                                                    if (data.has("email")) {
                                                                                        d.put("email", data.getString("email"));
                                                                                    }
                                                                                    d.put("mobile", data.getString("mob"));
                                                                                    d.put("cancel", 1);
                                                                                    d.put("reason", reason);
                                                                                    d.put("name", data.getString("cn"));
                                                                                    if (data.has("an")) {
                                                                                        d.put("an", data.getString("an"));
                                                                                    }
                                                                                    if (G.onDialogListCBData.equals("Yes")) {
                                                                                        d.put("getUpdatedDetails", true);
                                                                                    }
                                                                                    new NetworkHandler().execute(d, new NetworkCallback() {
                                                                                        @Override
                                                                                        public void onComplete(String result) {
                                                                                            try {
                                                                                                ((Main) getActivity()).dismissDialog();
                                                                                                if (result == null) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                                                } else if (result.equals("fail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                                                } else if (result.equals("esbFail")) {
                                                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                                                } else {
                                                                                                    data.put("*otp*", result.split("_")[1]);
                                                                                                    ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend OTP"));
                                                                                                    ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer", R.string.close, null);
                                                                                                }
                                                                                            } catch (Exception e) {
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                    ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                                                                    return null;
                                                                                }
                                                                            };
                                                                            ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                    if (reason.has("n") && reason.getString("n").toLowerCase().matches(".*interested.*")) {
                                                        ctt(ainpcon, "rcan", "Reason for cancellation", "", true, new JSONArray("[\"Requires plan change\",\"Requires choice number\",\"Connection already installed\",\"Booked other operator connection\",\"Wrong commitment by FSE\",\"Customer wants connection at different address\"]"), null, R.drawable.dytype, null);
                                                    } else {
                                                        ctt(getCon(R.id.ainpcon), "aptTime", "Appointment Time", "Select date and time", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                hideKeyboard();
                                                                G.selDateCB = new Callable() {
                                                                    @Override
                                                                    public Object call() throws Exception {
                                                                        if (d0.calendar.getTime().getTime() < new Date().getTime() + 60 * 1000) {
                                                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                                        } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                                                            ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                                                        } else {
                                                                            data.put("aptTime", df.format(d0.calendar.getTime()));
                                                                            SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                                            ((TextView) gi(d0.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + df1.format(d0.calendar.getTime())));
                                                                        }
                                                                        return null;
                                                                    }
                                                                };
                                                                showDatePicker();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                            return null;
                                        }
                                    }, R.drawable.dgbookmark, 1);
                                } else if (G.onDialogListCBIndex == 0) {

                                    if (d0.idMap.containsKey("dpr")) {
                                        data.remove("dpr");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpr")).getParent());
                                    }
                                    if (d0.idMap.containsKey("cper")) {
                                        data.remove("cper");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("cper")).getParent());
                                    }
                                    if (d0.idMap.containsKey("cpem")) {
                                        data.remove("cpem");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpem")).getParent());
                                    }
                                    if (d0.idMap.containsKey("pcMacId")) {
                                        data.remove("pcMacId");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("pcMacId")).getParent());
                                    }
                                    if (d0.idMap.containsKey("pcSNo")) {
                                        data.remove("pcSNo");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("pcSNo")).getParent());
                                    }
                                    if (d0.idMap.containsKey("sne")) {
                                        data.remove("sne");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("sne")).getParent());
                                    }
                                    if (d0.idMap.containsKey("dpno")) {
                                        data.remove("dpno");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                                    }

                                    if (data.has("irf")) {
                                        pdfcon.setVisibility(View.VISIBLE);
                                        pdfvcon.setVisibility(View.VISIBLE);
                                    }
                                    if (d0.idMap.containsKey("pcgv")) {
                                        data.remove("pcgv");
                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("pcgv")).getParent());
                                    }
                                    cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                    cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                    ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);
                                    if (data.has("pcg")) {
                                        ctt(ainpcon, "pcgv", "Parallel Connection Given", "", true, new JSONArray("[\"0\",\"1\",\"2\"]"), null, R.drawable.dbbolt, 1);
                                    }
                                    ctt(ainpcon, "cpec", "CPE at Center Location", "Tap To Select", true,
                                            new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                                @Override
                                                public Object call() throws Exception {
                                                    if (data.has("cpecr")) {
                                                        data.remove("cpecr");
                                                    }
                                                    if (d0.idMap.containsKey("cpecr")) {
                                                        sv(0, false, (RelativeLayout) gi(d0.idMap.get("cpecr")).getParent());
                                                    }
                                                    data.put("cpec", G.onDialogListCBData);

                                                    if (data.getString("cpec").equals("No")) {
                                                        ctt(ainpcon, "cpecr", "Reason For CPE Not at Center Location", "Tap To Select", true,
                                                                new JSONArray("[\"Power point not available\",\"Internal wiring not available, Customer refused for open wiring\",\"Customer don’t want CPE at Centre location\",\"Customer will improve coverage with extenders\"]"),
                                                                null, R.drawable.dgbookmark, 1);
                                                    }
                                                    return null;
                                                }
                                            }, R.drawable.dgbolt, 1);
                                    if (data.has("ocped")) {
                                        ctt(ainpcon, "cper", "Old CPE Recovered", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dbbolt, 1);
                                        cte(ainpcon, "pcMacId", "Old MAC ID", "", true, "str8-20", R.drawable.dytype, null);
                                        cte(ainpcon, "pcSNo", "Old Serial Number", "", true, "str8-20", R.drawable.dytype, null);

                                        if (data.has("rtech")) {
                                            RelativeLayout x = ctt(ainpcon, "cpem", "", "Old CPE Model", true, null, null, R.drawable.alert, null);
                                            r.put("app", true);
                                            r.put("fun", "app6GetModems");
                                            x.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        new NetworkHandler().execute(r, new NetworkCallback() {
                                                            @Override
                                                            public void onComplete(String result) {
                                                                if (result == null) {
                                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                } else if (result.equals("fail")) {
                                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                                } else {
                                                                    try {
                                                                        JSONArray opts = new JSONArray(result);
                                                                        JSONArray list = new JSONArray();
                                                                        for (int a = 0; a < opts.length(); a++) {
                                                                            try {
                                                                                if (opts.getJSONObject(a).has("name")) {
                                                                                    list.put(opts.getJSONObject(a).getString("name"));
                                                                                }
                                                                            } catch (JSONException e1) {
                                                                            }
                                                                        }
                                                                        G.onDialogListCB = new Callable<JSONObject>() {
                                                                            @Override
                                                                            public JSONObject call() throws Exception {
                                                                                data.put("cpem", G.onDialogListCBData);
                                                                                ((TextView) gi(d0.idMap.get("cpem"))).setText(Html.fromHtml("<b>Old CPE Model: </b>" + G.onDialogListCBData));
                                                                                return null;
                                                                            }
                                                                        };
                                                                        ((Main) getActivity()).showListDialog("Modem", null, null, list.toString(), "Modem");
                                                                    } catch (JSONException ignored) {
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                        } else {
                                            ctt(ainpcon, "ontm", "ONT Model", "", true, data.getJSONArray("ontms"), null, R.drawable.dytype, null);
                                        }
                                    }

                                    cte(ainpcon, "otph", "Enter Happy Code", "", true, "num3-100000", R.drawable.dytype, null);

                                    ctt(ainpcon, "otps", "", data.has("*hc*") ? "Resend Happy Code" : "Send Happy Code", true, null, null, R.drawable.alert, null)
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        G.onDialogListCB = new Callable<JSONObject>() {
                                                            @Override
                                                            public JSONObject call() throws Exception {
                                                                final JSONObject d = new JSONObject();
                                                                d.put("rtr", G.onDialogListCBData);

                                                                G.onDialogListCB = new Callable<JSONObject>() {
                                                                    @Override
                                                                    public JSONObject call() throws Exception {
                                                                        d.put("fun", "app6SendOTP");
                                                                        d.put("taskId", data.getString("id"));
                                                                        d.put("mobile", data.getString("mob"));
                                                                        if (data.has("an")) {
                                                                            d.put("an", data.getString("an"));
                                                                        }
                                                                        if (G.onDialogListCBData.equals("Yes")) {
                                                                            d.put("getUpdatedDetails", true);
                                                                        }
                                                                        if (data.has("email")) {
                                                                            d.put("email", data.getString("email"));
                                                                        }
                                                                        new NetworkHandler().execute(d, new NetworkCallback() {
                                                                            @Override
                                                                            public void onComplete(String result) {
                                                                                try {
                                                                                    ((Main) getActivity()).dismissDialog();
                                                                                    if (result == null) {
                                                                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                                    } else if (result.equals("fail")) {
                                                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                                    } else {
                                                                                        data.put("*hc*", result.split("_")[1]);
                                                                                        ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend Happy Code"));
                                                                                        ((Main) getActivity()).showDialog(R.string.sent, "The Happy Code has been sent to the customer", R.string.close, null);
                                                                                    }
                                                                                } catch (Exception e) {
                                                                                }
                                                                            }
                                                                        });
                                                                        ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the Happy Code is sent to the customer", null, null);
                                                                        return null;
                                                                    }
                                                                };
                                                                ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                                return null;
                                                            }
                                                        };
                                                        if (data.has("exCircle")) {
                                                            G.onDialogListCBData = "";
                                                            G.onDialogListCB.call();
                                                        } else {
                                                            ((Main) getActivity()).showListDialog(R.string.reason, null, R.string.cancel, (new JSONArray("[\"Airtel Thanks app owner is not available\",\"Customer denied to install Airtel Thanks app\",\"Invalid or Wrong RTN number Captured\",\"Customer not using smartphone\"]")).toString(), null);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                    String[] t = {"csign", "esign"};
                                    String[] t1 = {"Customer's Signature", "My Signature"};
                                    for (int a = 0; a < t1.length; a++) {
                                        final RelativeLayout tmpView = ctt(ainpcon, t[a], t1[a], "", true, null, null, R.drawable.dbcamera, 1);
                                        tmpView.setTag(t[a] + "_" + t1[a]);
                                        tmpView.setOnClickListener(d0.signatureClickListener);
                                    }

                                    t = new String[]{"mphoto", "rsfphoto", "cpephoto"};
                                    t1 = new String[]{"My Photo", "Photo of Rossette/Splitter/Face plate", "Photo of CPE location"};
                                    for (int a = 0; a < t1.length; a++) {
                                        poiCondition = true;
                                        final RelativeLayout tmpView = ctt(ainpcon, t[a], t1[a], "Tap to take photo", true, null, null, R.drawable.dbcamera, 1);
                                        tmpView.setTag(t[a] + "_" + t1[a]);
                                        tmpView.setOnClickListener(d0.individualPhotoClickListener);
                                    }

                                    ctt(ainpcon, "dpr", "DP Rehab Required", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            data.put("dpr", G.onDialogListCBData);

                                            sv(R.id.photocon, G.onDialogListCBData.equals("Yes"), null);

                                            if (d0.idMap.containsKey("sne")) {
                                                data.remove("sne");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("sne")).getParent());
                                            }
                                            if (d0.idMap.containsKey("dpno")) {
                                                data.remove("dpno");
                                                sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                                            }
                                            if (G.onDialogListCBIndex == 0) {
                                                ctt(ainpcon, "sne", "Same NE as GIS", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                                                            @Override
                                                            public Object call() throws Exception {
                                                                data.put("sne", G.onDialogListCBData);

                                                                if (d0.idMap.containsKey("dpno")) {
                                                                    data.remove("dpno");
                                                                    sv(0, false, (RelativeLayout) gi(d0.idMap.get("dpno")).getParent());
                                                                }

                                                                if (G.onDialogListCBIndex == 1) {
                                                                    cte(ainpcon, "dpno", "DP Number", "", true, "str3-300", R.drawable.dbbookmark, null);
                                                                }


                                                                if (G.onDialogListCBIndex == 0 && (!data.has("dpn") || data.getString("dpn").length() < 1)) {
                                                                    ((Main) getActivity()).showDialog(R.string.error, "You can't select this option", R.string.ok, null);
                                                                    ((TextView) gi(d0.idMap.get("sne"))).setText(Html.fromHtml("<b>Same NE as GIS: </b>"));
                                                                }

                                                                return null;
                                                            }
                                                        },
                                                        R.drawable.dbbill, 1);
                                            }
                                            return null;
                                        }
                                    }, R.drawable.dytype, null);
                                    showExtCon();
                                } else if (G.onDialogListCBIndex == 2) {

                                    cte(ainpcon, "cmn", "Customer Met Name", "", true, "str3-300", R.drawable.dbbookmark, null);
                                    cte(ainpcon, "cmno", "Contact Number", "", true, "phone10d", R.drawable.dbbookmark, null);
                                    ctt(ainpcon, "cmr", "Relationship with customer", "", true, new JSONArray("[\"Self\",\"Spouse\",\"Father\",\"Mother\",\"Son\",\"Daughter\",\"Office employee\",\"Other\"]"), null, R.drawable.dytype, null);
                                    ctt(getCon(R.id.ainpcon), "aptTime", "Appointment Time", "Select date and time", true, null, null, R.drawable.dytime, null).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hideKeyboard();
                                            G.selDateCB = new Callable() {
                                                @Override
                                                public Object call() throws Exception {
                                                    if (d0.calendar.getTime().getTime() < new Date().getTime() + 60 * 1000) {
                                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null);
                                                    } else if (d0.calendar.getTime().getTime() > new Date().getTime() + 7 * 24 * 60 * 60 * 1000) {
                                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate7msg, R.string.close, null);
                                                    } else {
                                                        data.put("aptTime", df.format(d0.calendar.getTime()));
                                                        SimpleDateFormat df1 = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                                        ((TextView) gi(d0.idMap.get("aptTime"))).setText(Html.fromHtml("<b>Appointment Time: </b>" + df1.format(d0.calendar.getTime())));
                                                    }
                                                    return null;
                                                }
                                            };
                                            showDatePicker();
                                        }
                                    });
                                    cte(ainpcon, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype, null);
                                    ctt(ainpcon, "otps", "", data.has("*otp*") ? "Resend OTP" : "Send OTP", true, null, null, R.drawable.alert, null)
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        G.onDialogListCB = new Callable<JSONObject>() {
                                                            @Override
                                                            public JSONObject call() throws Exception {
                                                                JSONObject d = new JSONObject();
                                                                d.put("fun", "app6SendOTP");
                                                                d.put("taskId", data.getString("id"));
                                                                if (data.has("an")) {
                                                                    d.put("an", data.getString("an"));
                                                                }
                                                                if (G.onDialogListCBData.equals("Yes")) {
                                                                    d.put("getUpdatedDetails", true);
                                                                }
                                                                if (data.has("email")) {
                                                                    d.put("email", data.getString("email"));
                                                                }
                                                                d.put("mobile", data.getString("mob"));
                                                                new NetworkHandler().execute(d, new NetworkCallback() {
                                                                    @Override
                                                                    public void onComplete(String result) {
                                                                        try {
                                                                            ((Main) getActivity()).dismissDialog();
                                                                            if (result == null) {
                                                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                            } else if (result.equals("fail")) {
                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a1otperr, R.string.close, null);
                                                                            } else if (result.equals("esbFail")) {
                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.a6esberr, R.string.close, null);
                                                                            } else {
                                                                                data.put("*otp*", result.split("_")[1]);
                                                                                ((TextView) gi(d0.idMap.get("otps"))).setText(Html.fromHtml("Resend OTP"));
                                                                                ((Main) getActivity()).showDialog(R.string.sent, "The OTP has been sent to the customer", R.string.close, null);
                                                                            }
                                                                        } catch (Exception e) {
                                                                        }
                                                                    }
                                                                });
                                                                ((Main) getActivity()).showDialog(R.string.wait, "Please wait while the OTP is sent to the customer", null, null);
                                                                return null;
                                                            }
                                                        };
                                                        ((Main) getActivity()).showListDialog(R.string.getCRM, null, R.string.cancel, (new JSONArray("[\"Yes\",\"No\"]")).toString(), null);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                                return null;
                            }
                        }, R.drawable.dggear1, 1);

                    }

                }

            }

            gi(R.id.btnaddmaterials).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addMaterialInput(numMaterials + 1);
                }
            });
            if (numMaterials == 0) {
                addMaterialInput(1);
            }
            sv(R.id.addmaterialscon, true, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
