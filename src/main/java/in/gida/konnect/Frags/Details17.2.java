package in.gida.konnect.Frags;

import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentOptions;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details17 {

    Details d0;
    JSONObject r,edtObj;
    public JSONObject data;
    MapboxMap map;
    Handler handler;
    HashMap<String,JSONArray> binMapObject = new HashMap<>(),opts;
    boolean onsite,accepted,isB2B;
    String bink;
    boolean isWaitingLocation = false, ztReceiverRegistered = true;
    int s2sSiSize;
    int numMaterials = 0;
    boolean edtClicked = false;
    private ViewGroup scon;

    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);

    private void init() {
        try {
            isB2B = data.has("isB2B");
            bink = data.getString("bin").replaceAll("(?i)(pending|with|\\s)", "");
            initQuaveLin();
            if(!isB2B) {
                binMapObject.put("FR", new JSONArray("[\"JT\",\"OSP\",\"Wiring\",\"DSLNOC\",\"SwitchNOC\",\"MO\",\"Huawei\"]"));
                binMapObject.put("JT", new JSONArray("[\"FR\",\"OSP\",\"Wiring\",\"DSLNOC\",\"SwitchNOC\",\"MO\",\"Huawei\"]"));
                binMapObject.put("Wiring", new JSONArray("[\"JT\",\"OSP\",\"FR\",\"DSLNOC\",\"SwitchNOC\",\"MO\",\"Huawei\"]"));
                boolean hasExemptCircle = false;
                if (data.has("exemptCircles"))
                    for (int i = 0; i < data.getJSONArray("exemptCircles").length(); i++)
                        if (data.getJSONArray("exemptCircles").getInt(i) == data.getInt("tmcinid")) {
                            hasExemptCircle = true;
                            break;
                        }
                if (!hasExemptCircle) {
                    binMapObject.get("FR").put("ORT");
                    binMapObject.get("JT").put("ORT");
                    binMapObject.get("Wiring").put("ORT");
                }
                // pro tasks get a reduced bin list
                if (data.has("isPro")) {
                    binMapObject.put("FR", new JSONArray("[\"JT\",\"OSP\",\"Wiring\",\"DSLNOC\"]"));
                    binMapObject.put("JT", new JSONArray("[\"FR\",\"OSP\",\"Wiring\",\"DSLNOC\"]"));
                    binMapObject.put("Wiring", new JSONArray("[\"JT\",\"OSP\",\"FR\",\"DSLNOC\"]"));
                }
            } else {
                binMapObject.put("JT", new JSONArray("[\"B2B\",\"OSP\",\"Wiring\"]"));
                binMapObject.put("Wiring", new JSONArray("[\"JT\",\"B2B\"]"));
            }

            edtObj = new JSONObject("{\"ntms\":[{\"n\":\"Enable TR 069 option in CPE\"},{\"n\":\"Perform Zerotouch to make CPE TMS compatible\"}],\"dsl\":[{\"n\":\"Check Power in the cpe\"},{\"n\":\"CPE is power up but no dsl link, Check Outage Status\"},{\"n\":\"If No massoutage & Still No Link, check with test cpe\"}],\"mo\":[{\"k\":\"Mass_Outage_remarks\"},{\"n\":\"Inform customer about expected restoration time\"}],\"profile\":[{\"n\":\"Forward to DSL NOC for correction\",\"f\":\"DSLNOC\"}],\"bridgetap\":[{\"n\":\"Remove the RJ11 at main rossette & Run the Test\",\"retestKey\":\"bridgetap\"},{\"n\":\"OK\",\"iteration\":2},{\"n\":\"Issue in drop wire, Forward task to Wireman\",\"iteration\":2,\"f\":\"Wiring\"}],\"cuOpen\":[{\"retestKey\":\"length\"},{\"n\":\"Issue in customer wiring post main rossette\",\"f\":\"Wiring\",\"iteration\":2},{\"n\":\"Issue in dropwire, forward task for re-wiring\",\"f\":\"Wiring\",\"iteration\":3}],\"cuShort\":[{\"n\":\"Remove RJ11 at main rossett & Run the test\",\"retestKey\":\"copper\"},{\"n\":\"Reach at DP, Dejumper Dropwire & Re-run test\",\"retestKey\":\"copper\",\"iteration\":2},{\"n\":\"Issue in Outside Network\",\"f\":\"JT\",\"iteration\":3}],\"lowIR\":[{\"n\":\"Connect instrument at main rossett & Run the test\",\"retestKey\":\"copper\"},{\"n\":\"Reach at DP, Dejumper Dropwire & Re-run test\",\"retestKey\":\"copper\",\"iteration\":2},{\"n\":\"Issue in Outside Network\",\"f\":\"JT\",\"iteration\":3}],\"noIssueInCopper\":[{\"n\":\"No issue in Copper, forward to Wiring\",\"f\":\"Wiring\",\"iteration\":2},{\"n\":\"Issue in drop wire, sent for rewriring\",\"iteration\":3}],\"mdf\":[{\"n\":\"Forward Task to JT for correction at MDF\",\"f\":\"JT\"}],\"snr\":[{\"n\":\"Connect the CPE at main rossette & Re-run the Test\",\"retestKey\":\"snr_data\"},{\"n\":\"If SNR is OK, Check RJ11 & Splitter\",\"iteration\":2},{\"n\":\"Check the SNR with Test CPE\",\"iteration\":2}],\"opticalpower\":[{\"n\":\"Clear bend from drop fiber & patch cord and retest\",\"retestKey\":\"opticalpower\"},{\"n\":\"Clean Patch cord & drop fiber connector, Reconnect and retest\",\"retestKey\":\"opticalpower\",\"iteration\":2},{\"n\":\"Check Optical power at drop fiber with Power meter if OK - Change patch cord, reconnect and retest\",\"iteration\":3},{\"n\":\"Check Optical power at out port of FAT/OTB with power meter If NOT OK-Coordinate with O&M for Rectification. +\\n>If OK, Clean Connector at FAT/OTB reconnect and check optical power at customer end.\\n> If still NOT OK at customer end, change connector at FAT/OTB and check with power meter, Reconnect and Retest in APP\",\"iteration\":4},{\"n\":\"Move task to Wiring bin\",\"f\":\"Wiring\",\"iteration\":5}],\"data\":[{\"n\":\"Connect the CPE at main rossette & Re-run the Test\",\"retestKey\":\"snr_data\"},{\"n\":\"Check RJ11 & Splitter\",\"iteration\":2},{\"n\":\"Check the Data Rate with Test CPE\",\"iteration\":2}],\"adslModulation\":[{\"n\":\"Correct the Modulation Setting in CPE as 'Auto'. If It is already Auto Mode, Check for Copper issues\"}],\"vdslModulation\":[{\"n\":\"If CPE(For Ex. Zyxel)does not support Vector VDSL, replace the CPE\"},{\"n\":\"If CPE supports Vector VDSL, but line sync on VDSL, Get the profile on MSAN Port checked by NOC\"}],\"cpe\":[{\"n\":\"Upgrade the Firmware of the CPE with recommended Firmware\"}],\"resync\":[{\"n\":\"Need to check and correct Copper issue if exist\"},{\"n\":\"Update Firmware with recommended Firmware\"},{\"n\":\"Check Power Adaptor in the Power Socket, It should not Loose\"},{\"n\":\"Check if Power Adaptor of correct power rating is connected\"},{\"n\":\"If none of the above reason exist, replace the CPE\\\"\"}],\"vta\":[{\"n\":\"Quota will be replenish on Bill Cycle Date\"}],\"cuGround\":[{\"n\":\"Connect Instrument at main Rossette & Run the test\",\"retestKey\":\"copper\"},{\"n\":\"Dejumper Dropwire at DP, connect Instrument & Re-Run the Test\",\"retestKey\":\"copper\",\"iteration\":2},{\"n\":\"Issue in outside network, sent to JT\",\"f\":\"JT\"}],\"ok\":[{\"n\":\"Power Recycle the CPE\"},{\"n\":\"Connect through LAN & Run Speed Test, Download Speed coming as per plan\"},{\"n\":\"Check Numbers of Users currently connected and Educate customer that Speed will devide among the users\"},{\"n\":\"Check wireless range in customer premises through Xirrus\"},{\"n\":\"Educate customer to change wireless password regularly to avoid misuse\"},{\"n\":\"Educate customer to Reboot the CPE Power, if ON for more than 48hrs\"},{\"n\":\"Educate customer to deploy CPE Adaptor on UPS to safegaurd CPE from Power fluctuation\"},{\"n\":\"Educate Customer to check his Data usage through \\\"My Airtel\\\" App\"}],\"cpo\":[{\"n\":\"Check drop wire, If OK send to JT to check connectivity from MDF to last NE\"},{\"n\":\"Check drop wire, If Not OK send to wiring engineer for wiring\"}],\"pb\":[{\"n\":\"Put ON phone instrument\"}]}");
            accepted = data.has("binAccept"+ bink +"Dt");
            onsite = data.has("binOnsite"+ bink +"Dt");

            int ll;
            JSONObject obj;

            // set up a15FR
            JSONArray joarr = new JSONArray(), arr = new JSONArray();
            try {
                JSONArray a15FR = new JSONArray();
                for (int i = 0; i < G.user.app17FR.length(); i++) {
                    obj = G.user.app17FR.getJSONObject(i);
                    if (obj.getString("from").equals(bink))
                        a15FR.put(obj);
                }
                ll = a15FR.length();
                for (int i = 0; i < ll; i++) {
                    arr.put(a15FR.getJSONObject(i).getString("reason"));
                    joarr.put(a15FR.get(i));
                }

                opts.put("binMovementReasons", joarr);
                opts.put("binMovementReasonNames", arr);
                // set up a15DR
                joarr = new JSONArray();
                arr = new JSONArray();
                JSONArray a15DR = new JSONArray();
                for (int i = 0; i < G.user.app17DR.length(); i++) {
                    obj = G.user.app17DR.getJSONObject(i);
                    if (obj.getString("bins").contains(bink))
                        a15DR.put(obj);
                }
                ll = a15DR.length();

                for (int i = 0; i < ll; i++) {
                    arr.put(a15DR.getJSONObject(i).getString("reason"));
                    joarr.put(a15DR.get(i));
                }
                opts.put("delayReasons", joarr);
                opts.put("delayReasonNames", arr);

                // set up a15DC
                joarr = new JSONArray();
                arr = new JSONArray();
                JSONArray a15DC = new JSONArray();

                for (int i = 0; i < G.user.app17DC.length(); i++) {
                    obj = G.user.app17DC.getJSONObject(i);
                    if (obj.getString("bins").contains(bink))
                        a15DC.put(obj);
                }
                ll = a15DC.length();

                for (int i = 0; i < ll; i++) {
                    arr.put(a15DC.getJSONObject(i).getString("reason"));
                    joarr.put(a15DC.get(i));
                }

                opts.put("delayCodes", joarr);
                opts.put("delayCodeNames", arr);

                // set up a15IR
                joarr = new JSONArray();
                arr = new JSONArray();
                JSONArray a15IR = new JSONArray();

                for (int i = 0; i < G.user.app17IR.length(); i++) {
                    obj = G.user.app17IR.getJSONObject(i);
                    if (obj.getString("bins").contains(bink))
                        a15IR.put(obj);
                }
                ll = a15IR.length();

                for (int i = 0; i < ll; i++) {
                    arr.put(a15IR.getJSONObject(i).getString("reason"));
                    joarr.put(a15IR.get(i));
                }

                opts.put("incompleteReasons", joarr);
                opts.put("incompleteReasonNames", arr);

                // set up a15RRC
                joarr = new JSONArray();
                arr = new JSONArray();
                JSONArray a15RRC = new JSONArray();

                for (int i = 0; i < G.user.app17RRC.length(); i++) {
                    obj = G.user.app17RRC.getJSONObject(i);
                    if (obj.getString("bins").contains(bink))
                        a15RRC.put(obj);
                }
                ll = a15RRC.length();

                for (int i = 0; i < ll; i++) {
                    arr.put(a15RRC.getJSONObject(i).getString("reason"));
                    joarr.put(a15RRC.get(i));
                }

                opts.put("rrc", joarr);
                arr.put("Other");
                opts.put("rrcNames", arr);

                // set up a15NHCR
                joarr = new JSONArray();
                arr = new JSONArray();
                JSONArray a15NHCR = new JSONArray();

                for (int i = 0; i < G.user.app17NHCR.length(); i++)
                    a15NHCR.put(G.user.app17NHCR.getJSONObject(i));
                ll = a15NHCR.length();

                for (int i = 0; i < ll; i++) {
                    arr.put(a15NHCR.getJSONObject(i).getString("reason"));
                    joarr.put(a15NHCR.get(i));
                }

                opts.put("nhcr", joarr);
                opts.put("nhcrNames", arr);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            opts.put("outcome", new JSONArray("[\"Resolved\",\"Forward\",\"Mark Delayed\",\"Incomplete\",\"Comments\"]"));
            if (data.has("isPro"))
                opts.put("outcome", new JSONArray("[\"Resolved\",\"Forward\"]"));
            LinearLayout con, scon;
            con = (LinearLayout) gi(R.id.contactinfo);
            addCallBtn(ctt(con, "cn", "Customer Name", " - ", false, null, null, R.drawable.dguser, null), "mob");
            if (data.has("amob"))
                addCallBtn(ctt(con, "", "Alternate Number", " - ", true, null, null, R.drawable.dgphone, null), "amob");

            con = (LinearLayout) gi(R.id.generalinfo);
            ctt(con, "sr", "SR Number", " - ", false, null, null, R.drawable.dbbookmark, null);
            if (data.has("sla"))
                ctt(con, "sla", "SLA Date", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("slad"))
                ctt(con, "slad", "SLA Duration(Hours)", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("aon"))
                ctt(con, "aon", "AON", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("rct"))
                ctt(con, "rct", "Reschedule Count", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("ct"))
                ctt(con, "ct", "Case Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("prType"))
                ctt(con, "prType", "Product Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("product"))
                ctt(con, "product", "Product", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("pt"))
                ctt(con, "pt", "Problem Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("pst"))
                ctt(con, "pst", "Problem Sub Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("psst"))
                ctt(con, "psst", "Problem Sub Sub Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("custissue"))
                ctt(con, "custissue", "Customer issue", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("custsubissue"))
                ctt(con, "custsubissue", "Customer sub sub type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("tmcin"))
                ctt(con, "tmcin", "Circle", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("tmCity"))
                ctt(con, "tmCity", "City", " - ", false, null, null, R.drawable.dbmeasure1, null);

            if (data.has("srs"))
                ctt(con, "srs", "SR Status", "- ", false, null, null, R.drawable.dbmeasure1, null);

            if (data.has("srsrc"))
                ctt(con, "srsrc", "SR Source", " - ", false, null, null, R.drawable.dbmeasure1, null);

            if (data.has("tech"))
                ctt(con, "tech", "Technology", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("mb"))
                ctt(con, "mb", "Maximum Bandwidth", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("insd"))
                ctt(con, "insd", "Installation Date", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("si"))
                ctt(con, "si", "SI Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("csi"))
                ctt(con, "csi", "Corresponding SI Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("crmst"))
                ctt(con, "crmst", "CRM Status", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("cmps"))
                ctt(con, "cmps", "Complaint Summary", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("cafn"))
                ctt(con, "cafn", "CAF Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("acn"))
                ctt(con, "acn", "Account Number", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("ast"))
                ctt(con, "ast", "Appointment Start Time", " - ", false, null, null, R.drawable.dbmeasure1, null);

            if (data.has("binAllocated"+ bink +"Dt"))
                ctt(con, "binAllocated"+ bink +"Dt", "Allocated Time", " - ", false, null, null, R.drawable.dbmeasure1, null);

            if (data.has("aet"))
                ctt(con, "ast", "Appointment End Time", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("cz"))
                ctt(con, "cz", "Zone", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("idt"))
                ctt(con, "idt", "Installation Date", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("segment"))
                ctt(con, "segment", "Segment", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("tpl"))
                ctt(con, "tpl", "Tariff Plan", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("ph"))
                ctt(con, "ph", "Plan History", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("pcdt"))
                ctt(con, "pcdt", "Plan Changed Date", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("rid"))
                ctt(con, "rid", "RSU Identifier", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("rte"))
                ctt(con, "rte", "RSU Technology", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("cct"))
                ctt(con, "cct", "Customer Category", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("cut"))
                ctt(con, "cut", "Customer Type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("sip"))
                ctt(con, "sip", "Static IP Customer", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("bw"))
                ctt(con, "bw", "Bandwidth", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("mom"))
                ctt(con, "mom", "Modem Make", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("momd"))
                ctt(con, "momd", "Modem Model", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("mos"))
                ctt(con, "mos", "Modem Serial", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("cnd"))
                ctt(con, "cnd", "Centrex Detail", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("ae"))
                ctt(con, "ae", "Alternate Email", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("orm"))
                ctt(con, "orm", "Order Milestone", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if (data.has("tcd"))
                ctt(con, "tcd", "Technology Change Date", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("cva"))
                ctt(con, "cva", "Customer VAS", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("cva"))
                ctt(con, "cva", "Customer VAS", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("b2bfr"))
                ctt(con, "b2bfr", "B2B forwarding reason", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("fatboxno"))
                ctt(con, "fatboxno", "FAT box number", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("fatboxport"))
                ctt(con, "fatboxport", "FAT box port", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("otbno"))
                ctt(con, "otbno", "OTB number", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("otbport"))
                ctt(con, "otbport", "OTB port", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("muxname"))
                ctt(con, "muxname", "MUX name", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("muxport"))
                ctt(con, "muxport", "MUX port", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("cenname"))
                ctt(con, "cenname", "CEN name", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("cenport"))
                ctt(con, "cenport", "CEN port", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("lmt"))
                ctt(con, "lmt", "Last mile type", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("accessconf"))
                ctt(con, "accessconf", "Access confirmed", " - ", false, null, null, R.drawable.dbmeasure1, null);
            if(data.has("availTime"))
                ctt(con, "availTime", "Availability Timings", " - ", false, null, null, R.drawable.dbmeasure1, null);

            ctt(con, "status", "Status", " - ", false, null, null, R.drawable.dbstart, null);

            if (data.has("ch")) {
                ctt(con = (LinearLayout) gi(R.id.customerhistory), G.randomStr(10), "Customer History", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                con = getCon(R.id.customerhistory);
                con.setVisibility(View.GONE);
                arr = data.getJSONArray("ch");
                for (int i = 0; i < arr.length(); i++) {
                    scon = getScon(con);
                    obj = arr.getJSONObject(i);
                    String[] keys = new String[]{"sr", "pt", "e", "dt", "ffc", "rc", "rdt"};
                    String[] names = new String[]{"SR Number", "Problem Type", "Resolver", "SR Date", "FFC", "RC", "Resolved Date"};
                    for (int j = 0; j < keys.length; j++) {
                        if (obj.has(keys[j]))
                            ctt(scon, "xx", names[j], obj.getString(keys[j]), true, null, null, R.drawable.dygear2, null);
                    }
                }
            } else
                getCon(R.id.customerhistory).setVisibility(View.GONE);

            if (data.has("td")) {
                ctt(con = (LinearLayout) gi(R.id.tagdetails), G.randomStr(10), "Tag Details", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                con = getCon(R.id.tagdetails);
                con.setVisibility(View.GONE);
                String[] keys, idkeys;
                keys = new String[]{"MDF", "Pillar", "SubPillar", "PrimarySplitter", "SecondarySplitter", "DP", "PDP", "FATBox", "OTB"};
                for (int i = 0; i < keys.length; i++)
                    if (data.getJSONObject("td").has(keys[i])) {
                        scon = getScon(con);
                        ctt(scon, "xx", keys[i], "-", true, null, null, R.drawable.dggear1, null);
                        idkeys = new String[]{"Name", "InPort", "OutPort", "Location"};
                        for (int j = 0; j < idkeys.length; j++) {
                            if (data.getJSONObject("td").has(keys[i]) && data.getJSONObject("td").getJSONObject(keys[i]).has(idkeys[j]))
                                ctt(scon, "xx", idkeys[j], data.getJSONObject("td").getJSONObject(keys[i]).getString(idkeys[j]), true, null, null, R.drawable.dygear2, null);
                        }
                    }
            }

            if (data.has("proactiveData")) {
                sv(R.id.procon, true, null);
                ctt(con = (LinearLayout) gi(R.id.procon), G.randomStr(10), "Proactive TT Data", " ", true, null, null, R.drawable.dghome, null);
                con = getCon(R.id.procon);
                Iterator<String> iter = data.getJSONObject("proactiveData").keys();
                String keyStr;
                while (iter.hasNext()) {
                    keyStr = iter.next();
                    ctt(con, "xx", keyStr, data.getJSONObject("proactiveData").getString(keyStr), true, null, null, R.drawable.dygear2, null);
                }
            }

            if (data.has("crmco")) {
                ctt(con = (LinearLayout) gi(R.id.crmcomments), G.randomStr(10), "CRM Comments", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                con = getCon(R.id.crmcomments);
                con.setVisibility(View.GONE);
                for (int i = 0; i < data.getJSONArray("crmco").length(); i++) {
                    scon = getScon(con);
                    ctt(scon, "xx", "Date", data.getJSONArray("crmco").getJSONObject(i).getString("dt"), true, null, null, R.drawable.dygear2, null);
                    ctt(scon, "xx", "Date", data.getJSONArray("crmco").getJSONObject(i).getString("comments"), true, null, null, R.drawable.dygear2, null);
                }
            }

            if (data.has("la")) {
                ctt(con = (LinearLayout) gi(R.id.ladetails), G.randomStr(10), "Forwarded", " ", true, null, null, R.drawable.dghome, null).setOnClickListener(hideUnhideListener);
                con = getCon(R.id.ladetails);
                con.setVisibility(View.GONE);
                scon = getScon(con);
                if (data.getJSONObject("la").has("fromBin"))
                    ctt(scon, "xx", "From", data.getJSONObject("la").getString("fromBin"), true, null, null, R.drawable.dbbill, null);
                if (data.getJSONObject("la").has("dt"))
                    ctt(scon, "xx", "On", data.getJSONObject("la").getString("dt"), true, null, null, R.drawable.dbbill, null);
                if (data.getJSONObject("la").has("binForwardingReason"))
                    ctt(scon, "xx", "Reason", data.getJSONObject("la").getString("binForwardingReason"), true, null, null, R.drawable.dbbill, null);
                if (data.getJSONObject("la").has("remarks"))
                    ctt(scon, "xx", "Remarks", data.getJSONObject("la").getString("remarks"), true, null, null, R.drawable.dbbill, null);
                if (data.getJSONObject("la").has("byName"))
                    ctt(scon, "xx", "By", data.getJSONObject("la").getString("byName"), true, null, null, R.drawable.dbbill, null);
            }

            if (!d0.mapView.isDestroyed())
                d0.mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(MapboxMap rmap) {
                        d0.map = map = rmap;
                        if (map != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // Activate with options
                            LocationComponentOptions locationComponentOptions =
                                    LocationComponentOptions.builder(getActivity())
                                            .trackingGesturesManagement(true)
                                            .accuracyColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                                            .build();
                            LocationComponent locationComponent = map.getLocationComponent();
                            locationComponent.activateLocationComponent(getActivity(), locationComponentOptions);
                            locationComponent.setLocationComponentEnabled(true);

                            if (data.has("lat"))
                                try {
                                    LatLng latLng = new LatLng(data.getDouble("lat"), data.getDouble("lng"));
                                    MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(data.getString("sn"));
                                    map.addMarker(markerOptions);
                                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15D);
                                    map.animateCamera(cameraUpdate);
                                    d0.mapView.onResume();
                                } catch (Exception e) {

                                }

                            gi(R.id.ad).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hideKeyboard();
                                    ((Main) getActivity()).showMap(data, d0.route);
                                }
                            });

                            map.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {
                                @Override
                                public void onMapLongClick(@NonNull LatLng point) {
                                    hideKeyboard();
                                    ((Main) getActivity()).showMap(data, d0.route);
                                }
                            });

                            if (G.currentLocation != null)
                                getGMDirections();
                            else {
                                G.onLocationFound = new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    getGMDirections();
                                                } catch (Exception e) {

                                                }

                                            }
                                        });
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).getLocation();
                            }
                        }
                    }

                    @Override
                    public void onMapError(int i, String s) {

                    }
                });

            stt(R.id.ad, null, "ad", "Installation Address", " - ", false, null, null);
            stt(R.id.ll, null, "ll", "Lat-Long", " - ", false, null, null);

            gi(R.id.outcome).setVisibility(View.GONE);
            gi(R.id.inpcon).setVisibility(View.GONE);
            gi(R.id.tinpcon).setVisibility(View.GONE);
            gi(R.id.cinpcon).setVisibility(View.GONE);
            gi(R.id.dhpcon).setVisibility(View.GONE);

            if (onsite) {
                sv(R.id.btnrevert, false, null);
                showInputFields();
            } else {
                if (accepted)
                    ((Button) gi(R.id.btnsave1)).setText("On Site");
                else
                    ((Button) gi(R.id.btnsave1)).setText("Accept");
            }
            if (accepted || onsite)
                if (!bink.equals("JT"))
                    if (!data.has("isPro")) {
                        gi(R.id.btncon2).setVisibility(View.VISIBLE);
                    }

            gi(R.id.btnback1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    ((Main) getActivity()).resetPager();
                }
            });

            gi(R.id.btnrevert).setOnClickListener(onRejectClick);

            gi(R.id.zthold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        JSONObject obj = new JSONObject();
                        obj.put("id", data.getString("id"));
                        obj.put("accountId", data.getString("dsl"));
                        obj.put("mob", data.getString("mob"));
                        obj.put("workId", data.getString("sr"));
                        obj.put("dt", new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date()));
                        obj.put("tt", data.getString("tech"));
                        obj.put("fr", 1);
                        if(data.has("esbCrmResp"))
                            obj.put("esbCrmResp", data.getJSONObject("esbCrmResp"));
                        File dir = new File(Environment.getExternalStorageDirectory() + "/konnect");
                        if (!dir.exists())
                            dir.mkdir();
                        File file = new File(Environment.getExternalStorageDirectory() + "/konnect", "ztkonnectbridge.txt");
                        if (file.exists())
                            file.delete();
                        FileOutputStream out = new FileOutputStream(file.getPath());
                        out.write(obj.toString().getBytes("UTF-8"));
                        out.close();

                        d0.launchZerotouch(obj);
                        // start listening for handshake
                        try {
                            getActivity().registerReceiver(ztReceiver, new IntentFilter("in.gida.zerotouchkonnect"));
                            ztReceiverRegistered = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        checkZerotouch();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ((Main) getActivity()).showDialog(R.string.ztnoinstall, R.string.ztnoinstallmsg, R.string.close, null);
                    }
                }
            });

            gi(R.id.btnresched1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                        @Override
                        public JSONObject call() throws Exception {
                            if(!data.has("aptCnt") || data.getInt("aptCnt") < 3) {
                                r.put("fun", "app17GetSlots");
                                r.put("bink", bink);
                                r.put("taskId", data.getString("id"));
                                if (data.has("td")) {
                                    if (data.getJSONObject("td").has("MDF") && data.getJSONObject("td").getJSONObject("MDF").has("Name"))
                                        r.put("rsu", data.getJSONObject("td").getJSONObject("MDF").getString("Name"));
                                    if (data.getJSONObject("td").has("Pillar") && data.getJSONObject("td").getJSONObject("Pillar").has("Name"))
                                        r.put("pillar", data.getJSONObject("td").getJSONObject("Pillar").getString("Name"));
                                }
                                if(data.has("sla"))
                                    r.put("sla", data.getString("sla"));
                                if (data.has("tmc"))
                                    r.put("tmCity", data.getString("tmc"));

                                new NetworkHandler().execute(r, new NetworkCallback() {
                                    @Override
                                    public void onComplete(String response) {
                                        ((Main) getActivity()).dismissDialog();
                                        if(response == null)
                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle,R.string.checkinternetmsg, R.string.close, null);
                                        else if (response.equals("fail"))
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror,R.string.close,null);
                                        else if (response.equals("unavailable"))
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.slotsUnavailable, R.string.close, null);
                                        else if (response.equals("sla"))
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.slaApproached, R.string.close, null);
                                        else {
                                            try {
                                                JSONArray arr = new JSONArray(response);
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                                @Override
                                                                public JSONObject call() throws Exception {
                                                                    try {
                                                                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                                            @Override
                                                                            public JSONObject call() throws Exception {
                                                                                try {
                                                                                    r.put("fun", "saveAppTask");
                                                                                    r.put("action", "Reschedule");
                                                                                    r.put("slot", G.onDialogListCBData);
                                                                                    r.put("taskId", data.getString("id"));
                                                                                    G.onDialogListCB = new Callable<JSONObject>() {
                                                                                        @Override
                                                                                        public JSONObject call() throws Exception {
                                                                                            r.put("reason", G.onDialogListCBData);
                                                                                            if(opts.get("rrc") != null) {
                                                                                                for (int i = 0; i < opts.get("rrc").length(); i++) {
                                                                                                    if (opts.get("rrc").getJSONObject(i).getString("reason").equals(G.onDialogListCBData)) {
                                                                                                        r.put("script", opts.get("rrc").getJSONObject(i).getString("script"));
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                            if (!r.has("script")) {
                                                                                                handler.postDelayed(new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {
                                                                                                        G.onDialogPositiveCB = new Callable<JSONObject>() {
                                                                                                            @Override
                                                                                                            public JSONObject call() throws Exception {
                                                                                                                try {
                                                                                                                    if (G.onDialogPositiveCBData != null && G.onDialogPositiveCBData.length() >= 5) {
                                                                                                                        r.put("reason", G.onDialogPositiveCBData);
                                                                                                                        r.put("script", G.onDialogPositiveCBData);
                                                                                                                        r.put("nosla", true);
                                                                                                                        G.onLocationFound = new Callable() {
                                                                                                                            @Override
                                                                                                                            public Object call() throws Exception {
                                                                                                                                r.put("lat", G.currentLocation.getLatitude());
                                                                                                                                r.put("lng", G.currentLocation.getLongitude());
                                                                                                                                r.put("acc", G.currentLocation.getAccuracy());
                                                                                                                                saveApp17();
                                                                                                                                return null;
                                                                                                                            }
                                                                                                                        };
                                                                                                                        G.onNoLocationFound = new Callable() {
                                                                                                                            @Override
                                                                                                                            public Object call() throws Exception {
                                                                                                                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                                                                                                                    ((Main) getActivity()).showGPSSettings(true);
                                                                                                                                    return null;
                                                                                                                                }
                                                                                                                                if (G.currentLocation != null) {
                                                                                                                                    r.put("lat", G.currentLocation.getLatitude());
                                                                                                                                    r.put("lng", G.currentLocation.getLongitude());
                                                                                                                                    r.put("acc", G.currentLocation.getAccuracy());
                                                                                                                                }
                                                                                                                                saveApp17();
                                                                                                                                return null;
                                                                                                                            }
                                                                                                                        };
                                                                                                                        isWaitingLocation = true;
                                                                                                                        ((Main) getActivity()).getLocation();
                                                                                                                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                                                                                                        saveApp17();
                                                                                                                    }
                                                                                                                    else
                                                                                                                        ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.reschedulereaason, R.string.close, null);
                                                                                                                } catch (Exception e) {

                                                                                                                }
                                                                                                                return null;
                                                                                                            }
                                                                                                        };
                                                                                                    }
                                                                                                }, 100);
                                                                                                ((Main) getActivity()).showInputDialog(R.string.reason, R.string.reschedulereaason, R.string.reschedule, R.string.cancel, R.string.remarks, null,null);
                                                                                            } else {
                                                                                                G.onLocationFound = new Callable() {
                                                                                                    @Override
                                                                                                    public Object call() throws Exception {
                                                                                                        r.put("lat", G.currentLocation.getLatitude());
                                                                                                        r.put("lng", G.currentLocation.getLongitude());
                                                                                                        r.put("acc", G.currentLocation.getAccuracy());
                                                                                                        saveApp17();
                                                                                                        return null;
                                                                                                    }
                                                                                                };
                                                                                                G.onNoLocationFound = new Callable() {
                                                                                                    @Override
                                                                                                    public Object call() throws Exception {
                                                                                                        if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                                                                                            ((Main) getActivity()).showGPSSettings(true);
                                                                                                            return null;
                                                                                                        }
                                                                                                        if (G.currentLocation != null) {
                                                                                                            r.put("lat", G.currentLocation.getLatitude());
                                                                                                            r.put("lng", G.currentLocation.getLongitude());
                                                                                                            r.put("acc", G.currentLocation.getAccuracy());
                                                                                                        }
                                                                                                        saveApp17();
                                                                                                        return null;
                                                                                                    }
                                                                                                };
                                                                                                isWaitingLocation = true;
                                                                                                ((Main) getActivity()).getLocation();
                                                                                                ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                                                                            }
                                                                                            return null;
                                                                                        }
                                                                                    };
                                                                                } catch (Exception e) {

                                                                                }
                                                                                ((Main) getActivity()).showListDialog(R.string.selectreason, R.string.save, R.string.cancel, opts.get("rrcNames").toString(), null);
                                                                                return null;
                                                                            }
                                                                        };
                                                                        ((Main) getActivity()).showDialog(R.string.confirm, "Reschedule appointment to " + G.onDialogListCBData + "?", R.string.confirm, R.string.cancel);
                                                                    } catch (Exception e) {

                                                                    }
                                                                    return null;
                                                                }
                                                            };
                                                            ((Main) getActivity()).showListDialog(R.string.selectslot, R.string.save, R.string.cancel, arr.toString(), R.string.ppselectapt);
                                                        } catch (Exception e) {
                                                            // ignore
                                                        }
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            ((Main) getActivity()).showDialog(R.string.saved,R.string.savedmsg,R.string.close,null);
                                        }
                                    }
                                });
                                ((Main) getActivity()).showDialog(R.string.saving,R.string.waitmsg,null,null);
                            } else
                                ((Main) getActivity()).showDialog(R.string.error,R.string.aptCnt,R.string.close,null);

                            return null;
                        }
                    };
                    ((Main) getActivity()).showDialog(R.string.confirm, R.string.a17reschconfirm, R.string.confirm, R.string.cancel);
                }
            });

            gi(R.id.btnsave1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    try {
                        if (!accepted) {
                            r.put("action", "Accept");
                            if (data.has("edur"))
                                r.put("edur", data.getString("edur"));
                            data.put("binAccept" + bink + "Dt", df.format(new Date()));
                        } else if (!onsite) {
                            r.put("action", "Onsite");
                            sv(R.id.btnrevert, false, null);
                        } else { // onsite: check the mandatory inputs before saving
                            if (!getValue(d0.idMap.get("outcome"), true, true))
                                return;
                            if(data.has("dr"))
                                r.put(data.getString("outcome").equals("Resolved")? "delayCode": "delayReason", data.getString("dr"));
                            if(data.has("ert"))
                                r.put("ert", data.getString("ert"));

                            if (data.getString("outcome").equals("Forward")) {
                                if (!getValue(d0.idMap.get("freason"), true, true))
                                    return;
                                if (!getValue(d0.idMap.get("toBin"), true, true))
                                    return;

                                r.put("action", "Forward");

                                if(data.has("ertr") && !data.has("ert")) {
                                    ((Main) getActivity()).showDialog(R.string.error, "Please enter ERT", R.string.ok, null);
                                    return;
                                }

                                // check for mandatory inputs
                                if (bink.equals("JT"))
                                    if (!getValue(d0.idMap.get("nc"), true, true))
                                        return;
                                if(data.has("nc")) {
                                    if (data.getString("nc").equals("Yes"))
                                        if (!getValue(d0.idMap.get("ncr"), true, true))
                                            return;
                                    if (data.getString("nc").equals("No"))
                                        if (!getValue(d0.idMap.get("tc"), true, true))
                                            return;
                                    if (data.getString("nc").equals("Yes") && data.has("lne"))
                                        if (!getValue(d0.idMap.get("lne"), true, true))
                                            return;
                                }

                                if(data.has("tc"))
                                    if (data.getString("tc").equals("Yes"))
                                        if (!getValue(d0.idMap.get("tcr"), true, true))
                                            return;

                                if (data.getString("toBin").equals("MO"))
                                    if (!getValue(d0.idMap.get("tt"), true, true))
                                        return;
                                if (data.getString("toBin").equals("OSP"))
                                    if (!getValue(d0.idMap.get("ccs"), true, true))
                                        return;
                                r.put("toBin", data.getString("toBin"));
                                r.put("binForwardingReason", data.getString("freason"));

                                if(data.has("dhpres1"))
                                    r.put("dhpres1", data.getString("dhpres1"));

                                if(data.has("dhpres2"))
                                    r.put("dhpres2", data.getString("dhpres2"));

                                if(data.has("tt"))
                                    r.put("tt", data.getString("tt"));

                                if(data.has("oflag"))
                                    r.put("oflag", data.getString("oflag"));
                            }

                            if (data.has("tcr") || data.has("ncr")) {
                                // construct mdf object
                                String[] f1 = new String[]{"MDF", "Pillar", "SubPillar","DP", "PDP"};
                                String[] f2 = new String[]{"InPort", "OutPort"};
                                JSONArray mdf = new JSONArray();
                                JSONObject obj;
                                for (int i = 0; i < f1.length; i++) {
                                    obj = new JSONObject();
                                    obj.put("f1", f1[i]);
                                    obj.put("f2", data.has(f1[i] + f2[0]) ? data.getString(f1[i] + f2[0]) : false);
                                    obj.put("f3", data.has(f1[i] + f2[1]) ? data.getString(f1[i] + f2[1]) : false);
                                    mdf.put(obj);
                                }
                                r.put("mdf", mdf);
                            }

                            if(data.getString("outcome").equals("Resolved")) {

                                if(!isB2B) {

                                    if (!getValue(d0.idMap.get("dpr"), true, true) |
                                            !getValue(d0.idMap.get("loc"), true, true))
                                        return;

                                    if (r.getString("dpr").equals("Yes")) {
                                        if (!getValue(d0.idMap.get("sne"), true, true))
                                            return;
                                        if (r.getString("sne").equals("No"))
                                            if (!getValue(d0.idMap.get("dpno"), true, true))
                                                return;
                                    }

                                    if (!data.has("ffc")) {
                                        ((Main) getActivity()).showDialog(R.string.missinginput, "Please select FFC before resolving the SR", R.string.close, null);
                                        return;
                                    }
                                    r.put("ffc", data.getString("ffc"));

                                    if (data.has("ztRequired") && !data.has("ztComplete")) {
                                        JSONObject request = new JSONObject();
                                        request.put("fun", "app6VerifyZerotouch");
                                        request.put("taskId", data.getString("id"));
                                        request.put("appId", "app17");
                                        request.put("dslId", data.getString("dsl"));
                                        new NetworkHandler().execute(request, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String response) {
                                                try {
                                                    ((Main) getActivity()).dismissDialog();
                                                    if (response == null)
                                                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.close, null);
                                                    else if (response.equals("fail"))
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
                                                    else if (response.equals("invalid task"))
                                                        ((Main) getActivity()).showDialog(R.string.missinginput, R.string.ztrequiredmsg, R.string.close, null);
                                                    else if (response.equals("pendingInstallation"))
                                                        ((Main) getActivity()).showDialog(R.string.missinginput, R.string.ztpendingmsg, R.string.close, null);
                                                    else {
                                                        data.put("ztComplete", "Yes");
                                                        ((Button) gi(R.id.btnsave1)).callOnClick();
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                        });
                                        ((Main) getActivity()).showDialog(R.string.ztrequired, R.string.ztcheckmsg, null, null);
                                        return;
                                    }

                                    if (data.has("vowifi")) // need to check for manuf and model
                                        if (!getValue(d0.idMap.get("vmanufacturer"), true, true) ||
                                            !getValue(d0.idMap.get("vmodel"), true, true))
                                        return;

                                    if (!getValue(d0.idMap.get("rc"), true, true))
                                        return;
                                    
                                    if (bink.equals("FR"))
                                        if (!getValue(d0.idMap.get("cc"), true, true))
                                            return;
                                    
                                    if (bink.equals("FR")) {
                                        if (!getValue(d0.idMap.get("cpec"), true, true))
                                            return;
                                        if(data.getString("cpec").equals("No"))
                                            if (!getValue(d0.idMap.get("cpecr"), true, true))
                                                return;
                                    }

                                    if(numMaterials > 0)
                                        for(int i =0;i < numMaterials;i++) {
                                            if( !data.has("mati"+i))
                                                return;
                                            if(!getValue(d0.idMap.get("qtyi")+i, true, true))
                                                return;
                                        }

                                }
                                if(!bink.equals("Wiring")){
                                    if (!getValue(d0.idMap.get("nc"), true, true))
                                        return;
                                    if (data.getString("nc").equals("Yes"))
                                        if (!getValue(d0.idMap.get("ncr"), true, true))
                                            return;
                                    if (data.getString("nc").equals("Yes") && data.has("lne"))
                                        if (!getValue(d0.idMap.get("lne"), true, true))
                                            return;
                                    if (data.getString("nc").equals("No"))
                                        if (!getValue(d0.idMap.get("tc"), true, true))
                                            return;
                                    if(data.has("tc")) {
                                        if (data.getString("tc").equals("Yes"))
                                            if (!getValue(d0.idMap.get("tcr"), true, true))
                                                return;
                                    }
                                }

                                if(data.has("cc") && data.getString("cc").equals("Yes")) {
                                    if (!getValue(d0.idMap.get("cpmo"), true, true) ||
                                        !getValue(d0.idMap.get("cpma"), true, true))
                                        return;
                                }

                                if (data.has("dhpres1"))
                                    r.put("dhpres1", data.getString("dhpres1"));

                                if(data.has("dhpres2"))
                                    r.put("dhpres2", data.getString("dhpres2"));

                                if(data.has("edtres"))
                                    r.put("edtres", data.getJSONObject("edtres"));

                                if(data.has("healthCheck")) {
                                    if(!data.has("healthCheckDone")) {
                                        if(!data.has("healthCount")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6cuerr, R.string.close, null);
                                            return;
                                        }
                                        if(data.getInt("healthCount") < 2) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6cuerr, R.string.close, null);
                                            return;
                                        }
                                    } else {
                                        if(!data.has("cuHealth")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6cuerr2, R.string.close, null);
                                            return;
                                        }
                                        if(data.has("cuHealth") && !data.getString("cuHealth").equals("OK")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a6cuerr2, R.string.close, null);
                                            return;
                                        }
                                        r.put("healthCheckDone", true);
                                    }
                                }


                                r.put("action", "Complete");
                                if(!isB2B) {
                                    if (data.has("hc"))
                                        r.put("hc", data.getString("hc"));
                                    r.put("ffc", data.getString("ffc"));
                                    r.put("rc", data.getString("rc"));
                                }
                                if(data.has("tcr"))
                                    r.put("tagChangeReason", data.getString("tcr"));
                                if (data.has("cpmo"))
                                    r.put("CPEModel", data.getString("cpmo"));
                                if (data.has("cpma"))
                                    r.put("CPEMAC", data.getString("cpma"));
                                if (data.has("tc"))
                                    r.put("tagChanged", data.getString("tc"));
                                if (data.has("cc"))
                                    r.put("CPEChanged", data.getString("cc"));
                                if(data.has("noEDTReason") && !data.getString("noEDTReason").equals("Internal Wiring Faulty"))
                                    if(data.has("iw")) {
                                    data.remove("iw");
                                }
                                if(data.has("dhp")) {
                                    r.put("edtRequired", true);
                                    if (!data.has("edtOk")) {
                                        if(data.has("edtCount") && data.getInt("edtCount") >= 3)
                                            edtClicked = true;
                                        if (bink.equals("FR") && edtClicked && !data.has("iw")) {
                                            savingWithoutEDT();
                                            return;
                                        }
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17edtincerr, R.string.close, null);
                                        return;
                                    } else {
                                        if (data.has("edtOk"))
                                            r.put("edtDone", true);
                                        if(data.has("edtOk") && !data.has("dhpClicked") && !data.has("dhpDone") && !data.has("isPro") && data.has("dhpNeeded")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17dhperr,R.string.close,null);
                                            return;
                                        }
                                        if(!data.has("iw") && !data.has("dhpClicked") && !data.has("isPro") && data.has("dhpNeeded")) {
                                            r.put("dhpRequired", true);
                                            if(!data.has("dhpDone")) { // DHP must have been run at least twice
                                                if(data.has("dhpCount")) {
                                                    if (data.getInt("dhpCount") < 2) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17dhperr, R.string.close, null);
                                                        return;
                                                    }
                                                    r.put("dhpCount", data.getInt("dhpCount"));
                                                } else {
                                                    if (G.devServer)
                                                        r.put("dhpDone", true);
                                                    else {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17dhperr,R.string.close,null);
                                                        return;
                                                    }
                                                }
                                            } else {
                                                if(data.has("dhpCount"))
                                                    r.put("dhpCount", data.getString("dhpCount"));
                                                r.put("dhpDone", data.getString("dhpDone"));
                                            }
                                        }
                                    }
                                }
                                // FTTH tasks: EDT is mandatory, DHP when needed
                                if(data.has("ftth")) {
                                    r.put("edtRequired", true);
                                    if (!data.has("edtOk")) {
                                        if (bink.equals("FR") && edtClicked && !data.has("iw")) {
                                            savingWithoutEDT();
                                            return;
                                        }
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17edtincerr, R.string.close, null);
                                        return;
                                    }
                                    if (!data.has("isPro")) {
                                        if (data.has("edtOk"))
                                            r.put("edtDone", true);
                                        if(data.has("edtOk") && !data.has("dhpClicked") && !data.has("dhpDone") && data.has("dhpNeeded")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a17dhperr,R.string.close,null);
                                            return;
                                        }
                                        if(!data.has("dhpClicked") && data.has("dhpNeeded")) {
                                            r.put("dhpRequired", true);
                                            if(!data.has("dhpDone")) {
                                                if(data.has("dhpCount")) {
                                                    if (data.getInt("dhpCount") < 2) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17dhperr, R.string.close, null);
                                                        return;
                                                    }
                                                    r.put("dhpCount", data.getInt("dhpCount"));
                                                } else {
                                                    if (G.devServer)
                                                        r.put("dhpDone", true);
                                                    else {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a17dhperr,R.string.close,null);
                                                        return;
                                                    }
                                                }
                                            } else {
                                                if(data.has("dhpCount"))
                                                    r.put("dhpCount", data.getString("dhpCount"));
                                                r.put("dhpDone", data.getString("dhpDone"));
                                            }
                                        }
                                    } else
                                        r.put("edtDone", true);
                                }

                            }
                            if(data.has("plc") && data.getString("plc").equalsIgnoreCase("Yes")) {
                                if(data.has("s2splans") && (!data.has("s2splan") || data.getJSONObject("s2splan").toString().equals("{}")) ) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please fill the value of S2S Plan. This is a mandatory field", R.string.close, null);
                                    return;
                                }
                                if(data.has("s2splan"))
                                    r.put("s2splan", data.getString("s2splan"));
                                if(data.has("stb") && (!data.has("s2ssi") || data.getJSONArray("s2ssi").length() != s2sSiSize) ) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please fill all Customer Interested column. These are mandatory fields.", R.string.close, null);
                                    return;
                                }
                                if(data.has("s2ssi"))
                                    r.put("s2ssi", data.getJSONArray("s2ssi"));
                                if(data.has("s2soto"))
                                    r.put("s2soto", data.getString("s2soto"));
                                if(!data.has("otpVerified")) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please verify OTP to proceed. This is mandatory field.", R.string.close, null);
                                    return;
                                }
                            }
                            if(data.has("noEDTReason")) {
                                r.put("noEDTReason", data.getString("noEDTReason"));
                            }
                            if(data.has("noEDT")) {
                                r.put("noEDT", data.getString("noEDT"));
                            }
                            if(data.getString("outcome").equals("Forward") ||
                                    (data.getString("outcome").equals("Resolved") && isB2B)) {
                                if (data.has("sla") && (df.parse(data.getString("sla")).getTime() < new Date().getTime() - (30 * DateUtils.MINUTE_IN_MILLIS)) && !data.has("ert")) {
                                    ((Main) getActivity()).showDialog(R.string.error, "Please update ERT before saving", R.string.confirm, null);
                                    return;
                                }

                                // cable details mandatory for Wiring bin only
                                if (bink.equals("Wiring")) {
                                    if (!getValue(d0.idMap.get("cblcng"), true, true))
                                        return;
                                    if (data.has("cblcng") && data.getString("cblcng").equals("Yes")) {
                                        if (!getValue(d0.idMap.get("cbltype"), true, true))
                                            return;
                                        if (!getValue(d0.idMap.get("cbllen"), true, true))
                                            return;
                                        r.put("cblcng", data.getString("cblcng"));
                                        r.put("cbltype", data.getString("cbltype"));
                                        r.put("cbllen", data.getString("cbllen"));
                                    }
                                }
                            }
                            if(data.getString("outcome").equals("Mark Delayed")) {
                                // dr mandatory
                                if(!getValue(d0.idMap.get("dr"),true,true))
                                    return;
                                if (!data.has("ert")) {
                                    ((Main) getActivity()).showDialog(R.string.missinginput, "Please select one of the options for ERT. This input is mandatory", R.string.ok, null);
                                    d0.scrollToView(gi(d0.idMap.get("dr")));
                                    return;
                                }
                                r.put("action", "Mark Delayed");
                            }
                            if (data.getString("outcome").equals("Incomplete")) {
                                if (!getValue(d0.idMap.get("incompleteReason"), true, true))
                                    return;
                                if (data.has("sla") && (df.parse(data.getString("sla")).getTime() < new Date().getTime() - (30 * DateUtils.MINUTE_IN_MILLIS)) && !data.has("ert")) {
                                    ((Main) getActivity()).showDialog(R.string.error, "Please update ERT before saving", R.string.confirm, null);
                                    return;
                                }
                                r.put("action", "Incomplete");
                            }

                            if (data.getString("outcome").equals("Comments")) {
                                if (!getValue(d0.idMap.get("cm"), true, true))
                                    return;
                                r.put("comments", data.getString("cm"));
                                r.put("action", "Comments");
                            }

                            if(data.has("rm")) // remarks are optional
                                r.put("rm", data.getString("rm"));

                        }
                        // no HC recorded: ask for the no-HC reason and sub reason
                        if(r.has("action") && r.getString("action").equals("Complete") && !r.has("isPro") && !r.has("hc") && !isB2B) {
                            data.remove("plan");
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    G.onDialogListCB = new Callable<JSONObject>() {
                                        @Override
                                        public JSONObject call() throws Exception {
                                            JSONArray arr = new JSONArray();
                                            r.put("noHCReason", G.onDialogListCBData);
                                            for(int i = 0; i < G.user.app17NHCSR.length(); i++)
                                                if(G.user.app17NHCSR.getJSONObject(i).getString("noHCReason").equals(G.onDialogListCBData))
                                                    arr.put(G.user.app17NHCSR.getJSONObject(i).getString("reason"));
                                            G.onDialogListCB = new Callable<JSONObject>() {
                                                @Override
                                                public JSONObject call() throws Exception {
                                                    r.put("noHCSubReason", G.onDialogListCBData);
                                                    getLocation();
                                                    return null;
                                                }
                                            };
                                            ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, arr.toString(), R.string.app8noreceiverreason);
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showListDialog(R.string.reason, R.string.save, R.string.cancel, opts.get("nhcrNames").toString(), R.string.app8noreceiverreason);
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showDialog(R.string.nohc, R.string.nohcmsg, R.string.confirm, null);
                        } else {
                            // send the changed plan, if any
                            if(data.has("plan"))
                                r.put("newPlan", data.getJSONObject("plan"));
                            getLocation();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            gi(R.id.phototitle1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();

                    G.onLocationFound = new Callable() {
                        @Override
                        public Object call() throws Exception {
                            ((Main) getActivity()).dismissDialog();
                            ((Main) getActivity()).showCam();
                            return null;
                        }
                    };

                    G.onNoLocationFound = new Callable() {
                        @Override
                        public Object call() throws Exception {
                            if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                ((Main) getActivity()).showGPSSettings(true);
                                return null;
                            }
                            if (G.currentLocation != null) {
                                r.put("lat", G.currentLocation.getLatitude());
                                r.put("lng", G.currentLocation.getLongitude());
                                r.put("acc", G.currentLocation.getAccuracy());
                            } else {
                                ((Main) getActivity()).dismissDialog();
                                ((Main) getActivity()).showDialog(R.string.noloctit, R.string.nolocmsg, R.string.ok, R.string.cancel);
                            }
                            return null;
                        }
                    };
                    ((Main) getActivity()).getLocation();
                    ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                }
            });
            initCameraCB();
            if(data.has("s2s")) {
                RelativeLayout ecafRow = ctt(getCon(R.id.econ), "ecaf", "Tap to invoke ECAF", "", true, null, null, R.drawable.dytime, 1);
                ecafRow.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        try {

                                            JSONObject obj = new JSONObject();
                                            obj.put("orderId", data.getString("id"));
                                            obj.put("appId", "app17");
                                            obj.put("journey", "S2S");
                                            d0.
                                                    launchECAF(obj);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                ecafRow.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
