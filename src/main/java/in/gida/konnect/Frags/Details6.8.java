package in.gida.konnect.Frags;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details6
{
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);

    public JSONObject data;

    HashMap<String, JSONArray> opts;

    Handler handler;

    Details d0;

    private void showInputFields2()
    {
        try
        {
            LinearLayout con = (LinearLayout) gi(R.id.inpcon);
            con.setVisibility(LinearLayout.VISIBLE);

            ctt(con, "outcome", "Outcome", " ", true, new JSONArray("[\"Complete\",\"SRP-ERP\",\"Dispatcher\"]"), new Callable(){public Object call() throws Exception{
                data.put("outcome", G.onDialogListCBData);
                String[] list = new String[]{"rm","srp","tc","tcr","MDFInPort","MDFOutPort","PillarInPort","PillarOutPort","SubPillarInPort","SubPillarOutPort","FDTInPort","FDTOutPort","OTBInPort","OTBOutPort","FATBoxInPort","FATBoxOutPort","PrimarySplitterInPort","PrimarySplitterOutPort","DPInPort","DPOutPort","PDPInPort","PDPOutPort","xxMDF","xxPillar","xxSubPillar","xxFDT","xxOTB","xxFATBox","xxPrimarySplitter","xxDP","xxPDP"};
                for(int i=0;i<list.length;i++){
                    data.remove(list[i]);
                    if(d0.idMap.containsKey(list[i])){
                        sv(0, false, (RelativeLayout) gi(d0.idMap.get(list[i])).getParent());
                    }
                }

                if (G.onDialogListCBData.equals("Complete"))
                    cte(getCon(R.id.inpcon), "rm", "Remarks", "", true, "str3-1000", R.drawable.dytype, "str3-300");

                if (G.onDialogListCBData.equals("SRP-ERP"))
                    ctt(getCon(R.id.inpcon), "srp", "Reason", "", true, opts.get("cancelReasonNames"), null, R.drawable.dgbolt, null);

                if(data.getString("uType").equals("j") && G.onDialogListCBData.equals("Complete"))
                ctt(getCon(R.id.inpcon), "tc", "Tag Changed", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable(){public Object call() throws Exception{
                    data.put("tc", G.onDialogListCBData);
                    String[] list = new String[]{"tcr","MDFInPort","MDFOutPort","PillarInPort","PillarOutPort","SubPillarInPort","SubPillarOutPort","FDTInPort","FDTOutPort","OTBInPort","OTBOutPort","FATBoxInPort","FATBoxOutPort","PrimarySplitterInPort","PrimarySplitterOutPort","DPInPort","DPOutPort","PDPInPort","PDPOutPort","xxMDF","xxPillar","xxSubPillar","xxFDT","xxOTB","xxFATBox","xxPrimarySplitter","xxDP","xxPDP"};
                    for(int i=0;i<list.length;i++){
                        data.remove(list[i]);
                        if(d0.idMap.containsKey(list[i]))
                            sv(0, false, (RelativeLayout) gi(d0.idMap.get(list[i])).getParent());
                    }

                    if(d0.cind == 0){
                        ctt(getCon(R.id.inpcon), "tcr", "Tag Change Reason", "", true, new JSONArray("[\"Tag already in use\",\"Tag faulty\"]"), null, R.drawable.dytype, 1);
                        String[] list1 = new String[]{"MDF","Pillar","SubPillar","FDT","OTB","FATBox","PrimarySplitter","DP","PDP"};
                        for(int i=0;i<list1.length;i++){
                            ctt(getCon(R.id.inpcon), "xx" + list1[i], list1[i], "-", true, null, null, R.drawable.dggear1, null);
                            String[] list2 = new String[]{"InPort","OutPort"};
                            for(int j=0;j<list2.length;j++){
                                cte(getCon(R.id.inpcon), list1[i]+list2[j], list2[j], data.getJSONObject("td").has(list1[i]) ? data.getJSONObject("td").getJSONObject(list1[i]).getString(list2[j]) : "", true, "str1-10", R.drawable.dygear2, null);
                            }
                        }
                    }
                return null;}}, R.drawable.dytype, 1);
            return null;}}, R.drawable.dbbolt, 1);
        } catch (Exception e){}
    }

    private void reschedule()
    {
        G.selDateCB = new Callable(){public Object call() throws Exception{
            if(d0.calendar.getTime().getTime() < (new Date().getTime() + 60000L))
            {
                ((Main)getActivity()).showDialog(R.string.invaliddate,R.string.invaliddatemsg, R.string.close, null);
                return null;
            }

            try
            {
                data.put(G.user.app6Role.equals("r76") ? "aptr": "apt", df.format(d0.calendar.getTime()));
                data.put("vdt", df.format(d0.calendar.getTime()));

                JSONObject obj = new JSONObject();
                obj.put("fun", "app6Reschedule");
                if(G.user.app6Role.equals("r62"))
                    obj.put("apt", data.getString("apt"));
                else if(G.user.app6Role.equals("r76"))
                    obj.put("aptr", data.getString("aptr"));

                obj.put("taskId", data.getString("id"));

                new NetworkHandler().execute(obj, new NetworkCallback(){public void onComplete(String newData){
                    ((Main)getActivity()).dismissDialog();

                    if(newData == null)
                        ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    else if(newData.equals("fail"))
                        ((Main)getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                    else
                    {
                        if(!d0.mapView.isDestroyed()) d0.mapView.onDestroy();
                        ((Main)getActivity()).resetPager();
                        ((Main)getActivity()).showDialog(R.string.saved, R.string.app6reschedmsg, R.string.close, null);
                        try{G.dbh.deleteTask(data.getLong("id")); G.getAppTasks.call();}catch(Exception e1){}
                    }
                }});
                ((Main)getActivity()).showDialog(R.string.saving, R.string.waitmsg, null, null);
            } catch (Exception e){}
        return null;}};

        showDatePicker();
    }
    // Material Selection
    int numMaterials = 0;
    ArrayList<String> materials = new ArrayList<String>();

    private void addMaterialInput(final int index)
    {
        try
        {

            LinearLayout parentCon = (LinearLayout) gi(R.id.pinpcon);
            final LinearLayout con = getScon(parentCon);
            con.setTag("scon"+ index);

            final RelativeLayout rl = ctt(con, "mati"+ index, "Material", "Tap to select", true, null, null, R.drawable.dybox, 1);
            rl.setTag(index);
            rl.setOnClickListener(new View.OnClickListener(){public void onClick(View v){checkMaterials(rl.getTag());}});

            cte(con, "qtyi"+ index, "Quantity", "Tap to edit", true, "num0-100", R.drawable.dylines, null);


            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);


            ImageView img1 = new ImageView(getActivity());
            img1.setImageResource(R.drawable.cross);
            img1.setTag(index);
            RelativeLayout.LayoutParams imgParams1 = new RelativeLayout.LayoutParams(G.dpToPx(25, getActivity()), G.dpToPx(25, getActivity()));
            imgParams1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            imgParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            imgParams1.setMargins(0,0,G.dpToPx(12, getActivity()),0);
            img1.setLayoutParams(imgParams1);

            img1.setOnClickListener(new View.OnClickListener(){public void onClick(View v){
                try
                {
                    String index = v.getTag().toString();
                    --numMaterials;
                    LinearLayout parentCon = (LinearLayout) gi(R.id.pinpcon);
                    for(int i=0;i<parentCon.getChildCount();i++)
                        if(parentCon.getChildAt(i).getTag().toString().equals("scon"+ index))
                        {
                            parentCon.removeViewAt(i);
                            materials.remove(i);
                            break;
                        }

                } catch(Exception e){e.printStackTrace();}
            }});
            rl.addView(img1, rl.getChildCount()-1);
            ImageView img2 = (ImageView) rl.getChildAt(rl.getChildCount()-1);
            RelativeLayout.LayoutParams imgParams2 = (RelativeLayout.LayoutParams) img2.getLayoutParams();
            imgParams2.setMargins(0,0,G.dpToPx(44, getActivity()),0);
            img2.setLayoutParams(imgParams2);
            ++numMaterials;
        } catch(Exception e){e.printStackTrace();}
    }

    private void checkMaterials(Object tag)
    {
        final String index = tag.toString();

        handler.post(new Runnable(){public void run(){
            try
            {
                JSONObject object = new JSONObject();
                object.put("materials", new JSONArray(materials));
                object.put("fun", "app6GetMaterials");
                object.put("bin", data.getString("uType"));

                new NetworkHandler().execute(object, new NetworkCallback(){public void onComplete(String newData){
                    ((Main)getActivity()).dismissDialog();

                    if(newData == null)
                        ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                    else if(newData.equals("fail"))
                        ((Main)getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);
                    else if(newData.equals("[]"))
                        ((Main)getActivity()).showDialog(R.string.error, R.string.a6nomat, R.string.close, null);
                    else
                        try{
                            final JSONArray array = new JSONArray(newData);
                            final JSONArray nArray = new JSONArray();
                            for(int i=0;i<array.length();i++)
                                nArray.put(array.getJSONObject(i).getString("name"));
                            G.onDialogListCB = new Callable<JSONObject>(){public JSONObject call() throws Exception{
                                numMaterials = Math.max(Integer.valueOf(index), numMaterials);
                                materials.add(G.onDialogListCBData);

                                data.put("mati"+ index, G.onDialogListCBData);
                                ((TextView)gi(d0.idMap.get("mati"+ index))).setText(Html.fromHtml("<b>Material: </b>"+ G.onDialogListCBData));

                                JSONObject obj = new JSONObject();
                                for(int i=0;i<nArray.length();i++)
                                    if(array.getJSONObject(i).getString("name").equals(G.onDialogListCBData))
                                        obj = array.getJSONObject(i);

                                if(obj.has("info") && obj.getJSONObject("info").has("min"))
                                {
                                    LinearLayout parentCon = (LinearLayout) gi(R.id.pinpcon);
                                    for(int i=0;i<parentCon.getChildCount();i++)
                                        if(parentCon.getChildAt(i).getTag().toString().equals("scon"+ index))
                                        {
                                            sv(0, false, (RelativeLayout) gi(d0.idMap.get("qtyi"+ index)).getParent());
                                            cte((LinearLayout) parentCon.getChildAt(i), "qtyi"+ index, "Quantity", "Tap to edit", true, "num"+obj.getJSONObject("info").getInt("min")+"-"+obj.getJSONObject("info").getInt("max"), R.drawable.dylines, null);
                                            break;
                                        }
                                }

                            return null;}};
                            ((Main)getActivity()).showListDialog(R.string.select, null, R.string.cancel, nArray.toString(), null);
                        } catch (Exception e){((Main) getActivity()).showDialog(R.string.error, R.string.a4acerr, R.string.close, null);}
                }});
                ((Main)getActivity()).showDialog(R.string.downloading,R.string.downloadingmsg, null, null);
            } catch(Exception e){e.printStackTrace();}
        }});
    }
    // Serial Number
    WebView wv1;

    private void initWebView()
    {
        try
        {
            wv1 = getWebView(wv1);

            wv1.addJavascriptInterface(new JSInterface1(), "HTMLOUT");
        } catch(Exception e){((Main) getActivity()).showDialog(R.string.error, "Error generating web views", R.string.ok, null);}
    }

    private WebView getWebView(WebView view)
    {
        WebView view1 = new WebView(getActivity());
        view1.getSettings().setJavaScriptEnabled(true);
        view1.setWebViewClient(wvc);
        ((RelativeLayout) gi(R.id.wvcon)).addView(view1);
        view1.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        return view1;
    }

    private LinearLayout serialParentLL;
    private boolean rError = false, recError = false, recSslError = false;
    int linkCount = -1;
    private String link1 = "http://192.168.1.1/huaweidefault.html", link2 = "http://192.168.1.1/airtel.cgi", link3 = "http://192.168.1.1/phoneappinfo.htm", link4 = "http://192.168.1.1/zerotouch.json";
    private void callWebLink()
    {
        ((Main)getActivity()).showDialog(R.string.downloading,R.string.downloadingmsg, null, null);

        handler.postDelayed(new Runnable(){public void run(){try{
            rError = false;
            linkCount++;
            if(data.has("onts") && !data.getString("onts").equals("")) return;

            if(wv1 != null) switch(linkCount)
            {
                case 0: wv1.setTag(link1); break;
                case 1: wv1.setTag(link2); break;
                case 2: wv1.setTag(link3); break;
                case 3: wv1.setTag(link4); break;
                default: ((Main) getActivity()).showDialog(R.string.error, R.string.readerrormsg10, R.string.cancel, null); wv1.setTag(""); break;
            }

            if(wv1 != null && wv1.getTag() != null && !wv1.getTag().equals(""))
            {
                wv1.loadUrl(wv1.getTag().toString());
            }

            recError = false;
            recSslError = false;
        }catch(JSONException e){e.printStackTrace();}}}, 500);
    }

    private void setONTSerial(final LinearLayout ainpcon)
    {
        if(d0.idMap.containsKey("gzt")) {ainpcon.removeViewAt(ainpcon.getChildCount()-1); d0.idMap.remove("gzt");}
        if(d0.idMap.containsKey("ontcs")) {ainpcon.removeViewAt(ainpcon.getChildCount()-1); d0.idMap.remove("ontcs");}
        if(d0.idMap.containsKey("onts")) {ainpcon.removeViewAt(ainpcon.getChildCount()-1); d0.idMap.remove("onts");}

        try
        {
            data.put("ontm", G.onDialogListCBData);
            if(data.has("ontm") && (data.getString("ontm").equals("Huawei HG 8145 V") || data.getString("ontm").equals("Huawei HG 8145 V5") || data.getString("ontm").equals("Alcatel G140WF") || data.getString("ontm").equals("Dragonpath BDT121") || data.getString("ontm").equals("Alcatel G140WC") || data.getString("ontm").equals("Richerlink RL821GWV-D") || data.getString("ontm").equals("Dasan Networks 2X2 (H660GM-A)") || data.getString("ontm").equals("Dasan Networks 4x4 (H680GM-A)") || data.getString("ontm").equals("Nokia-Alcatel G-2425G-A") || data.getString("ontm").equals("Sercomm Crop AOT-4221SR") || data.getString("ontm").equals("DragonPath 707GR1") || data.getString("ontm").equals("Richerlink RL841GWV-DGB") || data.getString("ontm").equals("Tejas TJ2100N-14B") || data.getString("ontm").equals("ZTE F670LV90")))
            {
                if(data.has("onts")) data.remove("onts");
                ctt(ainpcon, "gzt", "Tap to get Serial Number", "", true, null, null, R.drawable.dytype, null).setOnClickListener(new View.OnClickListener(){public void onClick(View v){
                    ((Main)getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, null, null);
                    if(wv1 != null) wv1.stopLoading();

                    initWebView();
                    if(serialParentLL != null) serialParentLL = null;
                    serialParentLL = ainpcon;

                    try {
                        if(data.getString("ontm").equals("Huawei HG 8145 V") || data.getString("ontm").equals("Huawei HG 8145 V5")) wv1.setTag(link1);
                        else if(data.getString("ontm").equals("Alcatel G140WF") || data.getString("ontm").equals("Alcatel G140WC") || data.getString("ontm").equals("Nokia-Alcatel G-2425G-A")) wv1.setTag(link2);
                        else if(data.getString("ontm").equals("Dragonpath BDT121")) wv1.setTag(link3);
                        else if(data.getString("ontm").equals("Richerlink RL821GWV-D") || data.getString("ontm").equals("Dasan Networks 4x4 (H680GM-A)") || data.getString("ontm").equals("Dasan Networks 2X2 (H660GM-A)") || data.getString("ontm").equals("Sercomm Crop AOT-4221SR") || data.getString("ontm").equals("DragonPath 707GR1") || data.getString("ontm").equals("Richerlink RL841GWV-DGB") || data.getString("ontm").equals("Tejas TJ2100N-14B") || data.getString("ontm").equals("ZTE F670LV90")) wv1.setTag(link4);

                        linkCount = -1;
                        if(wifiReceiver.isOrderedBroadcast() && scanReceiver.isOrderedBroadcast()) bgUnregister();
                        bgRegister();
                        initDHP();
                    } catch (JSONException e){e.printStackTrace();}
                }});
            }
            else
            {
                setSerialNumber("", ainpcon, true);
            }
        } catch (JSONException e){e.printStackTrace();}
    }
}
