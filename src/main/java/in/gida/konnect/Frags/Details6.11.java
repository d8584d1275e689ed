package in.gida.konnect.Frags;

import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details6
{
    private String link1 = "http://192.168.1.1/huaweidefault.html";
    private String link2 = "http://192.168.1.1/airtel.cgi";
    private String link3 = "http://192.168.1.1/phoneappinfo.htm";
    private String link4 = "http://192.168.1.1/zerotouch.json";
    private boolean rError = false; // when set, callWebLink is skipped
    Handler handler;
    WebView wv1;
    public JSONObject data;
    JSONObject r;
    private LinearLayout serialParentLL;
    Details d0;

    /**
     * Fetches the NE list for the RSU and lets the user pick and confirm one; a user-chosen selrsu
     * takes priority over the stored rsu.
     */
    private void getNE()
    {
        try
        {
            JSONObject jo = new JSONObject();
            String rsu=(data.has("selrsu")) ? data.getString("selrsu") : data.getString("rsu");
            jo.put("rsu", rsu);
            jo.put("fun", "a6GetNE");
            // send city
            jo.put("city", data.optJSONObject("city"));
            // With "Technology Changed", the ftth flag follows r's atype and is read only after
            // getValue succeeds; if getValue returns false, no request is sent.
            if(data.has("fispt") && data.getString("fispt").equals("Technology Changed"))
            {
                if(!getValue(d0.idMap.get("atype").intValue(),true,true))
                    return;
                if(r.getString("atype").equals("FTTH"))
                    jo.put("ftth",1);
            }
            else if(data.has("ftth"))
                jo.put("ftth",1);
            new NetworkHandler().execute(jo, new NetworkCallback() {
                @Override
                public void onComplete(String response) {
                    try
                    {
                        ((Main) getActivity()).dismissDialog();
                        // null means no response at all; "fail" means no NE was found for this
                        // RSU.
                        if(response==null)
                        {
                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                            return;
                        }
                        else if(response.equals("fail"))
                        {
                            ((Main) getActivity()).showDialog(R.string.a6neNotFound, R.string.a6neNotFoundErr, R.string.close, null);
                            return;
                        }
                        JSONObject jo = new JSONObject(response);
                        JSONArray nes = jo.getJSONArray("nes");
                        JSONArray ja2 = new JSONArray();
                        for(int i=0;i<nes.length();i++)
                        {
                            ja2.put(nes.getJSONObject(i).getString("name"));
                        }
                        // G.onDialogPositiveCB is one shared slot, so it has to be set before the
                        // autocomplete dialog is shown.
                        G.onDialogPositiveCB = new Callable<JSONObject>() {  // for NE name selection
                            @Override
                            public JSONObject call() throws Exception {
                                if(G.onDialogPositiveCBData==null)
                                    return null;
                                JSONObject selNE = new JSONObject();
                                // The pick is matched by exact name; if names repeat, the last
                                // match wins, and an unknown or null pick stores nothing.
                                for(int i=0;i<nes.length();i++)
                                {
                                    if(nes.getJSONObject(i).getString("name").equals(G.onDialogPositiveCBData))
                                    {
                                        selNE=nes.getJSONObject(i);
                                    }
                                }
                                if(!selNE.has("name"))
                                    return null;
                                data.put("selNE",selNE);
                                // pop dialog
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // on confirm, check the selected NE
                                        G.onDialogPositiveCB =new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                try
                                                {
                                                    JSONObject sent = new JSONObject();
                                                    sent.put("fun", "app6CheckNE");
                                                    sent.put("selNE", data.getJSONObject("selNE"));
                                                    new NetworkHandler().execute(sent, new NetworkCallback() {
                                                        @Override
                                                        public void onComplete(String response) {
                                                            // Besides null, "fail" and "choked", any other reply
                                                            // counts as success.
                                                            if(response==null)
                                                            {
                                                                ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                                return;
                                                            }
                                                            else if(response.equals("fail"))
                                                            {
                                                                ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                                return;
                                                            }
                                                            else if(response.equals("choked"))
                                                            {
                                                                ((Main) getActivity()).showDialog(R.string.a6nechokederr, R.string.a6nechoked, R.string.close, null);
                                                                return;
                                                            }
                                                            try
                                                            {
                                                                ((Main) getActivity()).showDialog(R.string.app6_success,R.string.a6neok , R.string.close, null);
                                                                //and add to NEName field
                                                                data.put("nen",data.optJSONObject("selNE").optString("name"));
                                                                ((TextView)gi(d0.idMap.get("neni").intValue())).setText(Html.fromHtml("<b>New NE Name: </b>"+data.getJSONObject("selNE").getString("name")));
                                                            }
                                                            catch (Exception e){e.printStackTrace();}
                                                        }
                                                    });
                                                    ((Main) getActivity()).showDialog(R.string.waitmsg, R.string.app6_wait_ne, null, null);
                                                }
                                                catch (Exception e){}
                                                return null;
                                            }
                                        };
                                        // show dialog
                                        ((Main) getActivity()).showDialog(R.string.confirm, "NE- "+data.optJSONObject("selNE").optString("name") +". Type- "+data.optJSONObject("selNE").optString("neType"), R.string.confirm, R.string.cancel);
                                    }
                                },1000);
                                return null;
                            }
                        };
                        ((Main) getActivity()).showAutocompleteDialog("NE", null, null, ja2.toString(), "NE");
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            ((Main) getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, null, null);
        }
        catch (Exception e) {}
    }

    private void onNENameClicked()
    {
        // Both callbacks are set before the RSU question is shown: Proceed keeps the current RSU,
        // and Change asks for a new one after 1000 ms.
        G.onDialogNegativeCB = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pop up a dialog for RSU
                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                // added new RSU
                                if(G.onDialogPositiveCBData.length()!=3)
                                {
                                    ((Main) getActivity()).showDialog(R.string.error, "RSU has to be of exactly 3 characters", R.string.ok, null);
                                    return null;
                                }
                                // Stored as selrsu so getNE uses it instead of rsu.
                                data.put("selrsu", G.onDialogPositiveCBData);
                                // fetch neslist
                                getNE();
                                return null;
                            }
                        };
                        ((Main) getActivity()).showInputDialog(R.string.a6changeRSU, R.string.a6rsun, R.string.ok, R.string.cancel, R.string.a6changeRSU, null, null);
                    }
                },1000);
                return null;
            }
        };
        G.onDialogPositiveCB = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // no new rsu
                // proceed with the current one
                getNE();
                return null;
            }
        };
        try
        {
            ((Main) getActivity()).showDialog(R.string.wait, "Do you want to change RSU or proceed with current RSU ("+(String)data.getString("rsu")+") ?", R.string.proceed, R.string.a6changeRSU);
        }
        catch(Exception e){}
    }

    /**
     * Adds the New NE Name row; tapping it starts the RSU question and then the NE selection.
     */
    private void showNEField(LinearLayout ll)
    {
        RelativeLayout rl = ctt(ll,"neni","New NE Name", "", true, null, null,R.drawable.dbbolt, null);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNENameClicked();
            }
        });
    }
    class JSInterface1
    {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void processHTML(final String html)
        {
            // JavascriptInterface methods run off the UI thread, so all view and dialog work is
            // posted to handler.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    String type = "";
                    // The WebView tag must hold the exact string of one of the link fields,
                    // because equals() on it alone decides which parser runs; any other tag skips
                    // every parser and only the ONT model step below runs.
                    String ret = wv1.getTag().toString();
                    if(ret.equals(link4))
                    {
                        try
                        {
                            // Any markup around the body is stripped so only the JSON text is
                            // parsed.
                            String p = html.replaceAll("\\<[^>]*>","");
                            JSONObject jo = new JSONObject(p);

                            // Only these five model strings set type; any other model leaves type
                            // empty, so the ONT model step below changes nothing.
                            if (jo.has("cpeModel") && (jo.getString("cpeModel").equals("RL821GWV-D") || jo.getString("cpeModel").equals("H680RM")|| jo.getString("cpeModel").equals("H680GM")|| jo.getString("cpeModel").equals("H680GM-A")|| jo.getString("cpeModel").equals("H660GM")))
                            {
                                type = jo.getString("cpeModel");
                            }
                            // A non-null serialParentLL means a serial row is waiting to be
                            // replaced; it is reset to null afterwards so a later call cannot
                            // remove another row.
                            if (serialParentLL != null)
                            {
                                // The "gzt" id is dropped together with the last row so idMap does
                                // not point to the removed view.
                                if (d0.idMap.containsKey("gzt"))
                                    d0.idMap.remove("gzt");
                                serialParentLL.removeViewAt(serialParentLL.getChildCount() - 1); // remove the last row
                                if (jo.has("sn"))
                                    setSerialNumber(jo.getString("sn"), serialParentLL, false);
                                serialParentLL = null; // reset
                                ((Main) getActivity()).dismissDialog(); // dismiss
                            }
                        }
                        catch (JSONException e)
                        {

                            e.printStackTrace();
                            ((Main) getActivity()).showDialog(R.string.error, R.string.downloadingmsg, null, null);
                            // Only a 404 body calls callWebLink again; any other parse failure
                            // just shows the error and stops.
                            if(html.contains("404 Not Found"))
                                callWebLink();
                            if(wv1 != null)
                                wv1.stopLoading();
                            ((Main) getActivity()).dismissDialog(); // dismiss
                        }
                    }
                    else
                    {


                        // Lowercasing and removing CR/LF is required because every marker below is
                        // lowercase and matches(".*ont.*") fails if the text has a line break,
                        // since '.' does not match line terminators by default.
                        String h = html.toLowerCase().replaceAll("\n|\r","");
                        try {
                            JSONObject jo = new JSONObject();
                            if (ret.equals(link1))
                            {
                                // Huawei HG8145 V5
                                String h2 = h.replaceAll("\"", "");
                                // "font" and "content" are removed before the test so a page whose
                                // only "ont" is inside those words is not taken for an ONT status
                                // page.
                                if (h2.replace("font", "").replace("content", "").matches(".*ont.*"))
                                {
                                    String[] k = h2.split("oui-sn");
                                    // Fewer than two parts means the serial marker is absent: the
                                    // dialog is closed and, unless rError is set, callWebLink is
                                    // called.
                                    if (k.length < 2)
                                    {
                                        ((Main) getActivity()).dismissDialog();
                                        if (!rError)
                                            callWebLink();
                                        return;
                                    }

                                    // k[0] is everything before the serial marker, which is where
                                    // the model string is looked for.
                                    if (k[0].toLowerCase().contains("hg8145v5"))
                                        type = "HG8145V5";
                                    // The split consumed the "oui-sn" marker, so it is put back
                                    // before cutting the rest into <tr> rows.
                                    h2 = ("oui-sn " + k[1].replaceAll("<\\tr>", ""));
                                    String[] o = h2.split("<tr>");
                                    // p and t are parallel: row i must contain label p[i], and its
                                    // values are stored under t[i] and t[i]+"ref". The first row
                                    // without its label, or without exactly two value cells,
                                    // dismisses the dialog and ends the parse with no serial set.
                                    String[] p = new String[]{"oui-sn", "ont registration status", "tx optical power", "rx optical power"};
                                    String[] t = new String[]{"ouisn", "ontstatus", "txpower", "rxpower"};
                                    for (int i = 0; i < o.length; i++) {
                                        if (o[i].matches(".*" + p[i] + ".*")) {
                                            o[i] = p[i] + o[i].split(p[i])[1];
                                            // Because o[i] starts at the label, f[0] is the label
                                            // cell and f[1], f[2] are the two value cells. For "tx
                                            // optical power</td><td>2.1</td><td>0.5 to 5</td>"
                                            // this stores txpower "2.1" and txpowerref "0.5 to 5".
                                            String[] f = o[i].split("<td[^>]*>");
                                            if (f.length == 3) {
                                                // An inline script and its body are dropped first
                                                // (as long as the body holds no '>'), then all
                                                // remaining tags.
                                                jo.put(t[i], f[1].replaceAll("<script[^>]*>[^>]*>", "").replaceAll("<[^>]*>", "").trim());
                                                jo.put(t[i] + "ref", f[2].replaceAll("<script[^>]*>[^>]*>", "").replaceAll("<[^>]*>", "").trim());
                                            } else {
                                                ((Main) getActivity()).dismissDialog();
                                                return;
                                            }
                                        } else {
                                            ((Main) getActivity()).dismissDialog();
                                            return;
                                        }
                                    }
                                    if (serialParentLL != null) {
                                        if (d0.idMap.containsKey("gzt"))
                                            d0.idMap.remove("gzt");
                                        serialParentLL.removeViewAt(serialParentLL.getChildCount() - 1); // remove the last row
                                        // Only the text after the first '-' of the oui-sn value
                                        // becomes the serial, so the value must contain a '-';
                                        // "x-y" gives "y".
                                        setSerialNumber(jo.getString("ouisn").split("-")[1], serialParentLL, false);
                                        serialParentLL = null; // reset
                                        ((Main) getActivity()).dismissDialog(); // dismiss
                                    }
                                }
                            }
                            else if (ret.equals(link2))
                            {
                                String h2 = h.replaceAll("\"","");
                                if(h2.matches(".*ont.*"))
                                {
                                    // Quotes were stripped from h2, so the div id is matched
                                    // without quotes.
                                    String[] k = h2.split("<div id=oui_serialnumber>");
                                    if(k.length<2)
                                    {
                                        ((Main) getActivity()).dismissDialog();
                                        if(!rError)
                                            callWebLink();
                                        return;
                                    }
                                    if(k[0].toLowerCase().contains("g-140w-c"))
                                        type ="G-140W-C";
                                    else if(k[0].toLowerCase().contains("g-140w-f"))
                                        type ="G-140W-F";
                                    // The serial runs up to the next '<'; uppercasing restores the
                                    // case lost when the page was lowercased.
                                    jo.put("ouisn",k[1].substring(0,k[1].indexOf('<')).toUpperCase());
                                    if (serialParentLL != null)
                                    {
                                        if (d0.idMap.containsKey("gzt"))
                                            d0.idMap.remove("gzt");
                                        serialParentLL.removeViewAt(serialParentLL.getChildCount() - 1); // remove the last row
                                        setSerialNumber(jo.getString("ouisn").split("-")[1], serialParentLL, false);
                                        serialParentLL = null; // reset
                                        ((Main) getActivity()).dismissDialog(); // dismiss
                                    }
                                }
                            }
                            else if(ret.equals(link3))
                            {
                                jo.put("router","dragonpath");
                                String h2 = h.replaceAll("\"","");

                                if(h2.matches(".*ont.*"))
                                {
                                    // the serial sits between the end of the script block and the padded closing td
                                    String[] k = h2.split("oui-sn</td>");
                                    if(k.length<2)
                                    {
                                        ((Main) getActivity()).dismissDialog();
                                        if(!rError)
                                            callWebLink();
                                        return;
                                    }

                                    if(k[0].toLowerCase().contains("bdt121"))
                                        type ="BDT121";
                                    // The offset 9 is the length of "</script>", so the serial
                                    // starts right after the script block; the end marker must
                                    // match the padded "</td>" exactly, or indexOf returns -1 and
                                    // substring throws.
                                    jo.put("ouisn",k[1].substring(k[1].indexOf("</script>") + 9, k[1].indexOf("                  </td>")).toUpperCase());
                                    if (serialParentLL != null)
                                    {
                                        if (d0.idMap.containsKey("gzt"))
                                            d0.idMap.remove("gzt");
                                        serialParentLL.removeViewAt(serialParentLL.getChildCount() - 1); // remove the last row
                                        setSerialNumber(jo.getString("ouisn").split("-")[1], serialParentLL, false);
                                        serialParentLL = null; // reset
                                        ((Main) getActivity()).dismissDialog(); // dismiss
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (wv1 != null)
                                wv1.stopLoading();
                            ((Main) getActivity()).dismissDialog(); // dismiss
                        }
                    }
                    // Loading is stopped after every parse, whichever branch ran.
                    if(wv1 != null)
                        wv1.stopLoading();
                    // add ont model
                    try
                    {
                        // ontm is updated only when data already has the key and a model was
                        // found; a type with no case below leaves ontm unchanged, but the field is
                        // still refreshed.
                        if(data.has("ontm"))
                        {
                            if(!type.equals(""))
                            {
                                switch (type)
                                {
                                    case "G-2425G-A":
                                        data.put("ontm" ,"Nokia-Alcatel G-2425G-A");
                                        break;
                                    case "HG8145V5":
                                        data.put("ontm","Huawei HG 8145 V5");
                                        break;
                                    case "RL821GWV-D":
                                        data.put("ontm","Richerlink RL821GWV-D");
                                        break;
                                    case "BDT121":
                                        data.put("ontm","Dragonpath BDT121");
                                        break;
                                    case "H680GM":
                                        data.put("ontm","Dasan Networks 4x4 (H680GM-A)");
                                        break;
                                    case "H680GM-A":
                                        data.put("ontm","Dasan Networks 4x4 (H680GM-A)");
                                        break;
                                    case "H660GM":
                                        data.put("ontm","Dasan Networks 2X2 (H660GM-A)");
                                        break;
                                    case "H680RM":
                                        data.put("ontm","Dasan Networks 4x4 (H680GM-A)");
                                        break;
                                    case "F670LV9.0":
                                        data.put("ontm","ZTE F670LV90");
                                        break;
                                    case "G-140W-C":
                                        data.put("ontm","Alcatel G140WC");
                                        break;
                                    case "G-140W-F":
                                        data.put("ontm","Alcatel G140WF");
                                        break;
                                    case "TJ2100N-14B":
                                        data.put("ontm","Tejas TJ2100N-14B");
                                        break;
                                    case "RL841GWV-DGB":
                                        data.put("ontm","Richerlink RL841GWV-DGB");
                                        break;
                                    case "AOT-4221SR":
                                        data.put("ontm","Sercomm Crop AOT-4221SR");
                                        break;
                                    case "707GR1":
                                        data.put("ontm","DragonPath 707GR1");
                                        break;
                                }
                                // The ONT model field is updated only if it exists in this form.
                                if(d0.idMap.containsKey("ontm"))
                                    ((TextView)gi(d0.idMap.get("ontm").intValue())).setText(Html.fromHtml("<b>ONT Model : </b>"+data.getString("ontm")));
                            }
                        }
                    }
                    catch(Exception e)
                    {e.printStackTrace();}
                }});
        }

    }

}
