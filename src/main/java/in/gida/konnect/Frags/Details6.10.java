package in.gida.konnect.Frags;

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
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details6 {
    Details d0;
    public JSONObject data;
    public SimpleDateFormat df=new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    Handler handler;
    private void removeReduntantFields(String[] fields) {
        for (int i = 0; i < fields.length; i++) {
            if (d0.idMap.containsKey(fields[i])) {
                sv(0, false, (RelativeLayout) ((RelativeLayout) gi(((Integer) d0.idMap.get(fields[i]))).getParent()));
                if (data.has(fields[i])) {
                    data.remove(fields[i]);
                }
            }
        }
    }

    private void showFaultyISPFields() {
        if (((LinearLayout) gi(R.id.finpcon)).getChildCount() > 0) {
            ((LinearLayout) gi(R.id.finpcon)).removeAllViews();
        }

        sv(R.id.finpcon, true, null);
        final LinearLayout inpcon = (LinearLayout) gi(R.id.finpcon);

        try {
            hideKeyboard();
            ctt(inpcon, "fisp", "Faulty ONT/Faulty Splitter/NE Changed", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable() {
                public Object call() throws Exception {
                    removeReduntantFields(new String[]{"selfisp", "atype", "stype", "ncode", "asts", "nen"});
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        public JSONObject call() throws Exception {
                            handler.post(new Runnable() {
                                public void run() {
                                    try {
                                        G.onDialogListCB = new Callable<JSONObject>() {
                                            public JSONObject call() throws Exception {
                                                data.put("fispt", G.onDialogListCBData);
                                                fispSelected(inpcon);
                                                return null;
                                            }
                                        };
                                        ((Main) getActivity()).showListDialog(R.string.select, null, R.string.cancel, data.has("rfispopts") ? data.getJSONArray("rfispopts").toString() : data.has("gont") ? new JSONArray("[\"NE Changed\",\"Technology Changed\",\"Faulty Splitter\",\"Plan Changed\"]").toString() : new JSONArray("[\"NE Changed\",\"Technology Changed\",\"Faulty ONT\",\"Faulty Splitter\",\"Plan Changed\"]").toString(), null);
                                    } catch (Exception localException) {
                                    }

                                }
                            });
                            return null;
                        }
                    };
                    data.put("fisp", G.onDialogListCBData);
                    if (G.onDialogListCBData.equals("Yes")) {
                        ((Main) getActivity()).showDialog(R.string.confirm, R.string.a6confirm, R.string.proceed, R.string.cancel);
                    } else {
                        if (((LinearLayout) gi(R.id.inpcon)).getChildCount() > 0) {
                            ((LinearLayout) gi(R.id.inpcon)).removeAllViews();
                        }
                        showInputFields();
                    }
                    return null;
                }
            }, R.drawable.dbbolt, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void safoOTPClicked(final String flag) {

        try {
            if (flag.equals("customer")) {
                if (data.has("custOTPTriggered")) {
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        public JSONObject call() throws Exception {
                            handler.post(new Runnable() {
                                public void run() {
                                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                                        public JSONObject call() throws Exception {
                                            handler.post(new Runnable() {
                                                public void run() {
                                                    try {
                                                        ((TextView) gi(((Integer) d0.idMap.get("custotp")))).setText(Html.fromHtml("<b>Customer OTP: </b> " + G.onDialogPositiveCBData));
                                                        data.put("custotp", G.onDialogPositiveCBData);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showInputDialog(R.string.a6otp, R.string.a6otp, R.string.confirm, R.string.cancel, R.string.a4hcinput, null, null);
                                }
                            });
                            return null;
                        }
                    };
                    ((Main) getActivity()).showDialog(R.string.confirm, "1. I/We have read and understood the terms and conditions and unconditionally accept them as binding on me/us. <br> 2. I/we have understood the tariffs and related conditions on which services will be provided inside and outside India, as applicable on this date and as amended from time to time.<br> 3. The details on this form have been filled from information provided by me/us and are true and correct in all respects.<br> 4. I/We also undertake to pay the charges for the services subscribed.<br> 5. In order to  ensure compliance with the Government of India Regulation. I/We confirm the genuineness of the documents shared by me/us with this CAF.<br> 6. Terms and conditions apply. For detailed T&C, visit the relevant section in https://www.northwind.example/mobile/terms-conditions<br> 7. OTP which was sent on mobile no: " + data.getString("mob") + " on " + data.getString("custOTPGenTime") + ", verified on: " + df.format(new Date())+ ", be treated as my signature.<br> 8. I/We give my consent to Northwind for sharing my POA/POI details for internal purposes & any Government related mandates.", R.string.confirm, R.string.cancel);
                } else {
                    ((Button) gi(R.id.btnsave1)).callOnClick();
                }
            } else {
                if (data.has("userOTPTriggered")) {
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        public JSONObject call() throws Exception {
                            handler.post(new Runnable() {
                                public void run() {
                                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                                        public JSONObject call() throws Exception {
                                            handler.post(new Runnable() {
                                                public void run() {
                                                    try {
                                                        ((TextView) gi(((Integer) d0.idMap.get("userotp")))).setText(Html.fromHtml("<b>User OTP: </b> " + G.onDialogPositiveCBData));
                                                        data.put("userotp", G.onDialogPositiveCBData);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showInputDialog(R.string.a6otp2, R.string.a6otp, R.string.confirm, R.string.cancel, R.string.a4hcinput, null, null);
                                }
                            });
                            return null;
                        }
                    };
                    ((Main) getActivity()).showDialog(R.string.confirm, "1. I confirm having seen the customer and the OTP was shared by the customer himself/herself.<br>2. I have taken a live photo of the customer and also photo of the POI and POA provided by him/her in Original.<br>3. I have shared the OTP received for completing the CAF. My full name and address as appearing in the CAF is correct.<br>4. OTP which was sent on mobile no: " + G.user.mobile + " on " + data.getString("userOTPGenTime") + ", verified on: " + df.format(new Date())+ ", be treated as my signature & the photograph captured on CAF is my own live photograph<br>5. I confirm that I have not saved the customer photograph & POI/POA photograph while activating the connection.<br>", R.string.confirm, R.string.cancel);
                } else {
                    ((Button) gi(R.id.btnsave1)).callOnClick();
                }
            }
        } catch (Exception e) {
        }
    }

    private void showExtCon() {
        final LinearLayout extcon = (LinearLayout) gi(R.id.extcon);
        extcon.setVisibility(0);
        ctt(extcon, "ext", "Customer's existing product", "Tap to select", true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    JSONObject request = new JSONObject();
                    request.put("app", true);
                    request.put("fun", "app6GetProducts");
                    new NetworkHandler().execute(request, new NetworkCallback() {
                        public void onComplete(String downloadData) {
                            if (downloadData == null) {
                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                            } else if (downloadData.equals("fail")) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                            } else {
                                try {
                                    final JSONArray products = new JSONArray(downloadData);
                                    JSONArray names = new JSONArray();
                                    for (int i = 0; i < products.length(); i++) {
                                        try {
                                            if (products.getJSONObject(i).has("name")) {
                                                names.put(products.getJSONObject(i).getString("name"));
                                            }
                                        } catch (JSONException e) {

                                        }
                                    }
                                    G.onDialogListCB = new Callable<JSONObject>() {
                                        public JSONObject call() throws Exception {
                                            data.put("ext", G.onDialogListCBData);
                                            ((TextView) gi(((Integer) d0.idMap.get("ext")))).setText(Html.fromHtml("<b>Customer's existing product: </b>" + G.onDialogListCBData));
                                            if (d0.idMap.get("extp") != null) {
                                                sv(0, false, (RelativeLayout) ((RelativeLayout) gi(((Integer) d0.idMap.get("extp"))).getParent()));
                                                d0.idMap.remove("extp");
                                            }
                                            JSONObject temp = new JSONObject();
                                            for (int i = 0; i < products.length(); i++) {
                                                if (products.getJSONObject(i).getString("name").equals(G.onDialogListCBData)) {
                                                    temp = products.getJSONObject(i);
                                                }
                                            }
                                            JSONObject request = new JSONObject();
                                            request.put("app", true);
                                            request.put("fun", "app6GetProviders");
                                            request.put("prodId", temp.getString("id"));
                                            new NetworkHandler().execute(request, new NetworkCallback() {
                                                public void onComplete(String downloadData) {
                                                    if (downloadData == null) {
                                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                    } else if (downloadData.equals("fail")) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                    } else {
                                                        try {
                                                            JSONArray providers = new JSONArray(downloadData);
                                                            JSONArray names = new JSONArray();
                                                            for (int j = 0; j < providers.length(); j++) {
                                                                try {
                                                                    if (providers.getJSONObject(j).has("name")) {
                                                                        names.put(providers.getJSONObject(j).getString("name"));
                                                                    }
                                                                } catch (JSONException e) {

                                                                }
                                                            }
                                                            names.put("Others");
                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                public JSONObject call() throws Exception {
                                                                    if (G.onDialogListCBData.equals("Others")) {
                                                                        // "Others" lets the user type the provider name
                                                                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                                            public JSONObject call() throws Exception {
                                                                                handler.post(new Runnable() {
                                                                                    public void run() {
                                                                                        try {
                                                                                            if (G.onDialogPositiveCBData != null && G.onDialogPositiveCBData.length() < 3) {
                                                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.app6invalidprovider, R.string.ok, null);
                                                                                                return;
                                                                                            }
                                                                                            data.put("extp", G.onDialogPositiveCBData);
                                                                                            ctt(extcon, "extp", "Existing Product Provider", G.onDialogPositiveCBData, true, null, null, R.drawable.dytime, 1);
                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();
                                                                                        }
                                                                                    }
                                                                                });
                                                                                return null;
                                                                            }
                                                                        };
                                                                        ((Main) getActivity()).showInputDialog(R.string.a6provider, R.string.a6provider, R.string.confirm, R.string.cancel, R.string.a6providern, null, null);
                                                                        return null;
                                                                    }
                                                                    data.put("extp", G.onDialogListCBData);
                                                                    ctt(extcon, "extp", "Existing Product Provider", G.onDialogListCBData, true, null, null, R.drawable.dytime, 1);
                                                                    return null;
                                                                }
                                                            };
                                                            ((Main) getActivity()).showListDialog("PROVIDER", null, null, names.toString(), "PROVIDER");
                                                        } catch (JSONException e) {

                                                        }

                                                    }
                                                }
                                            });
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showListDialog("PRODUCT", null, null, names.toString(), "PRODUCT");
                                } catch (JSONException e) {

                                }

                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        });
    }

    private void hideExtCon() {
        if (((LinearLayout) gi(R.id.extcon)).getChildCount() > 0) {
            ((LinearLayout) gi(R.id.extcon)).removeAllViews();
        }
        sv(R.id.extcon, false, null);
    }

    private void onPlanSelected(final LinearLayout con) {
        try {
            data.put("pcOTPRequired", 1);
            final JSONObject plan = data.getJSONObject("selPlan");
            removeReduntantFields(new String[]{"selPlanCon", "selPlanCon", "nen", "notifyCustomerCon"});
            ctt(con, "selPlanCon", "Selected Plan(Tap To View Details)", plan.getString("title"), true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        ((Main) getActivity()).showDialog(R.string.planDetails, "<b>Plan: </b>" + data.getJSONObject("selPlan").getString("description") + "<br><b>Price: </b>Rs. " + data.getJSONObject("selPlan").getString("price") + "<br><b>Limit: </b>Rs. " + data.getJSONObject("selPlan").getString("limit"), R.string.close, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (data.has("selScheme")) {
                ctt(con, "selSchemeCon", "Selected Scheme(Tap To View Details)", data.getJSONObject("selScheme").getString("title"), true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            ((Main) getActivity()).showDialog(R.string.schemeDetails, "<b>Type: </b>" + data.getJSONObject("selScheme").getString("type") + "<br><b>Duration: </b>" + data.getJSONObject("selScheme").getString("duration") + "<br><b>Discounted Price: </b>Rs. " + data.getJSONObject("selScheme").getString("discountedPrice") + "<br><b>Discount: </b>" + data.getJSONObject("selScheme").getString("discount"), R.string.close, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            cte(con, "nen", "New NE Name", "Tap to edit", true, "iwan3-20", R.drawable.dylines,null);

            ctt(con, "notifyCustomerCon", "Notify Customer", "Tap To Send SMS", true, null, null, R.drawable.dytime, 1).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideKeyboard();
                    removeReduntantFields(new String[]{"otph"});
                    data.remove("pcOTPRequired");
                    if (!getValue(((Integer) d0.idMap.get("nen")), true, true)) {
                        return;
                    }
                    try {
                        JSONObject request = new JSONObject();
                        request.put("taskId", data.getString("id"));
                        request.put("fun", "appCheckNewPlan");
                        request.put("nen", data.getString("nen"));
                        request.put("plan", data.getJSONObject("selPlan"));
                        new NetworkHandler().execute(request, new NetworkCallback() {
                            public void onComplete(String downloadData) {
                                try {
                                    ((Main) getActivity()).dismissDialog();
                                    if (downloadData == null) {
                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                    } else if (downloadData.equals("fail")) {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.vuerror, R.string.close, null);
                                    } else {
                                        JSONObject temp = new JSONObject(downloadData);
                                        if (temp.getString("status").equals("otpr")) {
                                            data.put("*otp*", temp.getString("otp"));
                                            data.put("pcOTPRequired", 1);
                                            cte(con, "otph", "OTP", "", true, "num3-100000", R.drawable.dytype,null);
                                            ((Main) getActivity()).showDialog(R.string.confirm, R.string.a6otp, R.string.close, null);
                                        } else {
                                            ((Main) getActivity()).showDialog(R.string.app21_success, R.string.customerNotified, R.string.close, null);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                        ((Main) getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, R.string.close, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
