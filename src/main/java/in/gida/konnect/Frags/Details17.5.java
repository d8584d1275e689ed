package in.gida.konnect.Frags;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Renders one EDT result into a container and picks a single problem key, p, which selects the
 * list in edtObj that is shown under the rows.
 */
public class Details17 {
    public JSONObject data;
    Details d0;
    private ViewGroup scon;

    boolean isWaitingLocation = false;

    JSONObject r;

    Handler handler;

    /**
     * The fixed English locale keeps month abbreviations and the AM/PM marker the same whatever
     * the device language. The output is day, short month name, year, then 12-hour time with
     * seconds and the marker.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    boolean edtClicked = false;
    /**
     * Must hold a JSONArray for "ok" and for every key p can end up as. A missing array throws,
     * and the list is not shown.
     */
    JSONObject edtObj;

    /**
     * Rows are added in the order of the checks below. p starts empty and the first check that
     * sets it usually wins. The exception is "dsl", which a later copper, bridgetap, SNR,
     * data-rate or TMS fault may still replace.
     */
    private void showEDTFields(final ViewGroup sCon, JSONObject d) {
        try {
        // Stores d itself, so later changes to d, such as the temporary maxIteration, are also
        // seen through "edtres".
        data.put("edtres", d);
        // Cleared first, so a re-run reports success only if this result again ends in a plain
        // list.
        data.remove("edtOk");
        edtClicked = true;
        // A re-render after a retest replaces the previous rows instead of appending to them.
        if (sCon.getChildCount() > 0) {
            sCon.removeAllViews();
        }
        String p = "";

        if (d.has("dsl_links_tatus")) {
            ctt(sCon, "", "Link Status", d.getString("dsl_links_tatus"), true, null, null
                    , (d.getString("dsl_links_tatus").equals("UP") ? R.drawable.tick : R.drawable.alert), null);
            // Any value other than "UP" gets the alert icon, but only the exact "DOWN" sets the
            // key.
            if (d.getString("dsl_links_tatus").equals("DOWN"))
                p = "dsl";
        }
        // Skipped when data has "ftth", so "profile" never becomes the key for those tasks.
        if (d.has("profile_status") && !data.has("ftth")) {
            ctt(sCon, "", "profile_status", d.getString("profile_status"), true, null, null
                    , (d.getString("profile_status").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
            if (d.getString("profile_status").equals("NOT OK"))
                p = "profile";
        }
        if (d.has("profile")) {
            ctt(sCon, "profile", "Profile", d.getString("profile"), true, null, null
                    , (d.getString("profile_status").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }
        if (d.has("Mass_Outage")) {
            ctt(sCon, "", "Mass Outage", d.getString("Mass_Outage"), true, null, null
                    , (d.getString("Mass_Outage").equalsIgnoreCase("YES") ? R.drawable.cross : R.drawable.tick), null);

            // Expects Mass_Outage_remarks whenever the outage is YES. The dialog only informs and
            // does not change p.
            if (d.getString("Mass_Outage").equalsIgnoreCase("YES") && d.getString("Mass_Outage_remarks").length() > 0) {
                ((Main) getActivity()).showDialog(R.string.error, d.getString("Mass_Outage_remarks")
                        , R.string.close, null);
            }
        }
        if (d.has("Bridgetap")) {
            ctt(sCon, "", "Bridgetap", d.getString("Bridgetap"), true, null, null
                    , (d.getString("Bridgetap").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
            // This guard, repeated below, lets a later fault replace a bare DSL-down key but never
            // an earlier specific fault.
            if (d.getString("Bridgetap").equals("NOT OK") && (p.length() < 1 || p.equals("dsl")))
                p = "bridgetap";
        }

        if (d.has("copper_status")) {
            ctt(sCon, "", "Copper Status", d.getString("copper_status"), true, null, null
                    , (d.getString("copper_status").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
            if (d.getString("copper_status").equals("NOT OK")) {
                // The conclusions are only looked at when copper_status is exactly "NOT OK", and
                // all of them are skipped when data has "iw". A conclusion shown with an OK status
                // never sets p.
                if (d.getString("copper_conclusion").equalsIgnoreCase("Copper Pair Short") && (p.length() < 1 || p.equals("dsl")) && !data.has("iw"))
                    p = "cuShort";

                if (d.getString("copper_conclusion").equalsIgnoreCase("Low IR") && (p.length() < 1 || p.equals("dsl")) && !data.has("iw"))
                    p = "lowIR";

                if (d.getString("copper_conclusion").equalsIgnoreCase("Copper Taking Ground") && (p.length() < 1 || p.equals("dsl")) && !data.has("iw"))
                    p = "cuGround";

                //pb
                if ((d.getString("copper_conclusion").equalsIgnoreCase("Port Busy")
                        || d.getString("copper_conclusion").equalsIgnoreCase("The phone is off-hook.")
                        || d.getString("copper_conclusion").equalsIgnoreCase("The phone is off-hook")
                ) && (p.length() < 1 || p.equals("dsl")) && !data.has("iw"))
                    p = "pb";

                //cpo
                p = (d.getString("copper_conclusion").equalsIgnoreCase("Copper pair open") && (p.length() < 1 || p.equals("dsl")) && !data.has("iw")) ? "cpo" : p;

                if (d.getString("copper_conclusion").equalsIgnoreCase("Issue in MDF") && (p.length() < 1 || p.equals("dsl")) && !data.has("iw")) {
                    p = "mdf";
                }
            }
        }

        // The icon follows copper_status, so the remarks get a cross when that status is absent.
        if (d.has("copper_conclusion")) {
            ctt(sCon, "", "Copper Remarks", d.getString("copper_conclusion"), true, null, null
                    , (d.has("copper_status") && d.getString("copper_status").equals("OK")) ? R.drawable.tick : R.drawable.cross, null);
        }

        if (d.has("expert_status")) {
            ctt(sCon, "", "Expert Status", d.getString("expert_status"), true, null, null
                    , (d.getString("expert_status").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("expert_remarks")) {
            ctt(sCon, "expert_remarks", "Expert Remarks", d.getString("expert_remarks"), true, null, null
                    , (d.has("expert_status") && d.getString("expert_status").equals("OK")) ? R.drawable.tick : R.drawable.cross, null);
        }

        if (d.has("expert_conclusion")) {
            ctt(sCon, "expert_conclusion", "Expert Conclusion", d.getString("expert_conclusion"), true, null, null
                    , R.drawable.tick, null);
        }

        // The SNR value row is shown only together with a status. A lone snr_parameter is not
        // displayed.
        if (d.has("snr_parameter_status")) {
            if (d.has("snr_parameter"))
                ctt(sCon, "", "SNR", d.getString("snr_parameter"), true, null, null
                        , (d.getString("snr_parameter_status").equals("OK") ? R.drawable.tick : R.drawable.cross)
                        , null);
            ctt(sCon, "", "SNR Status", d.getString("snr_parameter_status"), true, null, null
                    , (d.getString("snr_parameter_status").equals("OK") ? R.drawable.tick : R.drawable.cross)
                    , null);
            if (d.getString("snr_parameter_status").equals("NOT OK") && (p.length() < 1 || p.equals("dsl")) && !data.has("iw"))
                p = "snr";
        }

        // As with SNR, the rate value needs data_rate_status beside it to be displayed.
        if (d.has("data_rate_status")) {
            if (d.has("data_rate"))
                ctt(sCon, "", "Data Rate (kbps)", d.getString("data_rate"), true, null, null
                        , (d.getString("data_rate_status").equals("OK") ? R.drawable.tick : R.drawable.cross)
                        , null);
            ctt(sCon, "", "Data Rate Status", d.getString("data_rate_status"), true, null, null
                    , (d.getString("data_rate_status").equals("OK") ? R.drawable.tick : R.drawable.cross)
                    , null);
            if (d.getString("data_rate_status").equals("NOT OK") && (p.length() < 1 || p.equals("dsl")) && !data.has("iw"))
                p = "data";
        }

        if (d.has("modulation")) {
            ctt(sCon, "", "Modulation", d.getString("modulation"), true
                    , null, null, R.drawable.tick, null);
        }
        if (d.has("modulation_status")) {
            ctt(sCon, "", "Modulation Status", d.getString("modulation_status"), true
                    , null, null
                    , (d.getString("modulation_status").equals("OK") ? R.drawable.tick : R.drawable.alert), null);
            // These fill only an empty p, so "dsl" stays over a modulation issue. A value
            // containing both "adsl" and "vdsl" gives adslModulation, because p is no longer empty
            // by the second test.
            if (d.getString("modulation_status").equals("NOT OK") && d.has("modulation")) {
                if (d.getString("modulation").toLowerCase().contains("adsl") && p.length() < 1)
                    p = "adslModulation";
                if (d.getString("modulation").toLowerCase().contains("vdsl") && p.length() < 1)
                    p = "vdslModulation";
            }
            if (d.has("modulation_remarks"))
                ctt(sCon, "", "Modulation Remarks", d.getString("modulation_remarks"), true
                        , null, null, (d.getString("modulation_status").equals("OK") ? R.drawable.tick : R.drawable.alert), null);
        }

        if (d.has("cpe_fw_version")) {
            ctt(sCon, "", "Firmware Version", d.getString("cpe_fw_version"), true, null, null
                    , (d.getString("cpe_fw_version").equalsIgnoreCase("LATEST") || d.getString("cpe_fw_version").equalsIgnoreCase("OK") ? R.drawable.tick : R.drawable.alert), null);
            // Only an exact "NOT OK" sets "cpe", although any value other than LATEST or OK gets
            // the alert icon.
            if (d.getString("cpe_fw_version").equals("NOT OK") && p.length() < 1)
                p = "cpe";
        }

        if (d.has("version")) {
            ctt(sCon, "", "Version", d.getString("version"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("new_version")) {
            ctt(sCon, "", "New Version", d.getString("new_version"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("resync")) {
            ctt(sCon, "", "High Resync", d.getString("resync"), true, null, null
                    , (d.getString("resync").equals("OK") ? R.drawable.tick : R.drawable.alert), null);
            if (d.getString("resync").equals("NOT OK") && p.length() < 1)
                p = "resync";
        }

        if (d.has("VTA_Status")) {
            ctt(sCon, "", "VTA Status", d.getString("VTA_Status"), true, null, null
                    , R.drawable.tick, null);
            // A voice-only customer overrides any key except the four copper faults, including
            // "dsl", "snr" and "data". p becomes "ok", so the plain "ok" list is shown and the
            // task is marked done.
            if (d.getString("VTA_Status").toLowerCase().equals("voice")
                    && !p.equals("cuShort")
                    && !p.equals("lowIR")
                    && !p.equals("cuGround")
                    && !p.equals("mdf")) {
                p = "ok";
                data.put("dhpDone", true);
                data.put("edtOk", true);
                ((Main) getActivity()).showDialog(R.string.confirm
                        , "Voice only customer and no issue in copper. " +
                                "You can proceed to closing the task."
                        , R.string.close, null);
            }
        }

        if (d.has("VTA_remarks")) {
            ctt(sCon, "", "VTA Remarks", d.getString("VTA_remarks"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("ftthLineStatus")) {
            ctt(sCon, "ftthLineStatus", "FTTH Line Status", d.getString("ftthLineStatus"), true, null, null
                    , R.drawable.tick, null);
        }

        if (d.has("oss")) {
            if (d.has("rx"))
                ctt(sCon, "rx", "Optical Signal", d.getString("rx"), true
                        , null, null, (d.getString("oss").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
            ctt(sCon, "oss", "Optical Signal Status", d.getString("oss"), true
                    , null, null, (d.getString("oss").equals("OK") ? R.drawable.tick : R.drawable.cross), null);

        }

        if (d.has("MO")) {
            ctt(sCon, "MO", "Mass Outage", d.getString("MO"), true, null, null
                    , R.drawable.tick, null);
        }

        // Placed after the optical rows but still fills only an empty p, so a DSL or copper key
        // found earlier stays.
        if (d.has("oss") && d.getString("oss").equals("NOT OK") && p.length() < 1) {
            p = "opticalpower";
        }

        if (d.has("ldapP")) {
            ctt(sCon, "ldapP", "LDAP Plan", d.getString("ldapP"), true, null, null
                    , ((d.getString("ldapPR").equals("OK")) ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("ontsn")) {
            ctt(sCon, "ontsn", "ONT Serial", d.getString("ontsn"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("ontv")) {
            ctt(sCon, "ontv", "ONT Firmware", d.getString("ontv"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("lst")) {
            ctt(sCon, "lst", "Last Status", d.getString("lst"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("ctt")) {
            ctt(sCon, "ctt", "Connection Type", d.getString("ctt"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("ipa")) {
            ctt(sCon, "ipa", "Customer IP", d.getString("ipa"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("cpev")) {
            ctt(sCon, "cpev", "CPE Vendor", d.getString("cpev"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("cpem")) {
            ctt(sCon, "cpem", "CPE MAC", d.getString("cpem"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("cpet")) {
            ctt(sCon, "cpet", "CPE Type", d.getString("cpet"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("cpefv")) {
            ctt(sCon, "cpefv", "CPE Firmware", d.getString("cpefv"), true
                    , null, null, R.drawable.tick, null);
        }

        if (d.has("CPE_On_TMS")) {
            ctt(sCon, "CPE_On_TMS", "CPE On TMS", d.getString("CPE_On_TMS"), true, null, null
                    , (d.getString("CPE_On_TMS").equalsIgnoreCase("YES") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("technology_upgrade")) {
            ctt(sCon, "technology_upgrade", "Technology Upgrade", d.getString("technology_upgrade"), true, null, null
                    , (d.getString("technology_upgrade").equalsIgnoreCase("NO") ? R.drawable.tick : R.drawable.cross), null);
        }

        // Besides setting the key, this makes R.id.ztcon visible. The view is not hidden again in
        // this method.
        if (d.has("CPE_On_TMS") && d.getString("CPE_On_TMS").toLowerCase().equals("no") &&
                (p.length() < 1 || p.equals("dsl"))) {
            gi(R.id.ztcon).setVisibility(View.VISIBLE);
            p = "ntms";
        }

        if (d.has("WiFi_Coverage")) {
            ctt(sCon, "WiFi_Coverage", "WiFi Coverage", d.getString("WiFi_Coverage"), true, null, null
                    , (d.getString("WiFi_Coverage").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("WiFi_Coverage_Remarks")) {
            ctt(sCon, "WiFi_Coverage_Remarks", "WiFi Coverage Remarks", d.getString("WiFi_Coverage_Remarks"), true, null, null
                    , (d.getString("WiFi_Coverage_Remarks").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("CPE_Reboot_times")) {
            ctt(sCon, "CPE_Reboot_times", "CPE Reboot Times", d.getString("CPE_Reboot_times"), true, null, null
                    , (d.getString("CPE_Reboot_times").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("CPE_Factorydefault_times")) {
            ctt(sCon, "CPE_Factorydefault_times", "CPE Factory Default Times", d.getString("CPE_Factorydefault_times"), true, null, null
                    , (d.getString("CPE_Factorydefault_times").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("Packet_Error")) {
            ctt(sCon, "Packet_Error", "Wifi Packet Error", d.getString("Packet_Error"), true, null, null
                    , (d.getString("Packet_Error").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("ONT_Temperature")) {
            ctt(sCon, "ONT_Temperature", "ONT Temperature", d.getString("ONT_Temperature"), true, null, null
                    , (d.getString("ONT_Temperature").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("FTTH_Resync_Count")) {
            ctt(sCon, "FTTH_Resync_Count", "FTTH Resync Count", d.getString("FTTH_Resync_Count"), true, null, null
                    , (d.getString("FTTH_Resync_Count").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("WiFi_5G_Enable")) {
            ctt(sCon, "WiFi_5G_Enable", "WiFi 5G Enabled", d.getString("WiFi_5G_Enable"), true, null, null
                    , (d.getString("WiFi_5G_Enable").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        if (d.has("Voice_Configuration")) {
            ctt(sCon, "Voice_Configuration", "Voice Configured", d.getString("Voice_Configuration"), true, null, null
                    , (d.getString("Voice_Configuration").equals("OK") ? R.drawable.tick : R.drawable.cross), null);
        }

        // Only these keys lead to a list of entries; every other key, including "cpe", "resync"
        // and "ok", falls to the plain branch, which sets edtOk.
        if (p.equals("profile") || p.equals("dsl") || p.equals("bridgetap") || p.equals("oss")
                || p.equals("cuShort") || p.equals("lowIR") || p.equals("cuGround") || p.equals("mdf")
                || p.equals("snr") || p.equals("data") || p.equals("vdslModulation") || p.equals("adslModulation")
                || p.equals("ntms") || p.equals("cpo") || p.equals("pb") || p.equals("opticalpower")
                ) {
            // For "ntms", entries are shown as plain rows with nothing to select.
            if (p.equals("ntms")) {
                JSONArray a = edtObj.getJSONArray(p);
                for (int i = 0; i < a.length(); i++) {
                    if (a.getJSONObject(i).has("n")) {
                        ctt(sCon, "", "", a.getJSONObject(i).getString("n"), true, null, null
                                , R.drawable.dbbookmark, null);
                    }
                }
            } else {
                final JSONArray a = edtObj.getJSONArray(p);
                JSONArray ar = new JSONArray();
                // A temporary entry in d holding the highest iteration in the list, at least 1. It
                // is read and then removed when a retest is sent.
                d.put("maxIteration", 1);
                // Example: d has iteration 2 and the entries carry iterations 1, 2, 2 and none.
                // maxIteration becomes 2 and only the two entries with iteration 2 are offered.
                // When d has no iteration, only entries without one are offered.
                for (int i = 0; i < a.length(); i++) {
                    if (a.getJSONObject(i).has("iteration") && a.getJSONObject(i).getInt("iteration") > d.getInt("maxIteration"))
                        d.put("maxIteration", a.getJSONObject(i).getInt("iteration"));
                    // only action points belonging to the current iteration are offered
                    if ((!d.has("iteration") || a.getJSONObject(i).has("iteration")) &&
                            (d.has("iteration") || !a.getJSONObject(i).has("iteration")) &&
                            (!d.has("iteration") || !a.getJSONObject(i).has("iteration") || d.getInt("iteration") == a.getJSONObject(i).getInt("iteration")))
                        ar.put(a.getJSONObject(i).getString("n"));
                }

                ctt(sCon, "asd", "Action Points", "Tap to select", true, ar, new Callable(){
                    @Override
                    public Object call() throws Exception {
                        JSONObject selected = new JSONObject();
                        for (int j = 0; j < a.length(); j++) {
                            // Matching is by name and the first equal name wins. If nothing
                            // matches, selected stays empty and the retest path runs with
                            // iteration 1 and no mode.
                            if (a.getJSONObject(j).getString("n").equals(G.onDialogListCBData)) {
                                selected = a.getJSONObject(j);
                                break;
                            }
                        }
                        // An entry with "f" forwards the task to that bin. Any other entry asks
                        // "Resolved?" and then requests a fresh EDT.
                        if (!selected.has("f")) {
                            final String retestKey = selected.has("retestKey") ? selected.getString("retestKey") : "";
                            final int iteration = selected.has("iteration") ? selected.getInt("iteration") : 1;
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    try {
                                        // r is a field shared by every request from this class, so
                                        // keys put earlier, such as mode or the forwarding fields,
                                        // stay unless overwritten here.
                                        r.put("fun", "app17EDT");
                                        r.put("si", data.getString("dsl"));
                                        r.put("dt", df.format(new Date()));
                                        r.put("taskId", data.getString("id"));
                                        r.put("iteration", iteration);
                                        // Must be read before the removal. The removal keeps
                                        // maxIteration out of prevRes and out of the stored
                                        // "edtres", since both are the same object as d.
                                        r.put("maxIteration", d.getInt("maxIteration"));
                                        d.remove("maxIteration");
                                        r.put("prevRes", d);
                                        if (retestKey.length() > 0) {
                                            r.put("mode", retestKey);
                                        }
                                        new NetworkHandler().execute(r, new NetworkCallback() {
                                            @Override
                                            public void onComplete(final String res) {
                                                ((Main)getActivity()).dismissDialog();
                                                // A null response is treated as no connectivity and
                                                // changes nothing in data.
                                                if (res == null) {
                                                    ((Main)getActivity()).showDialog(R.string.checkinternettitle
                                                            , R.string.checkinternetmsg, R.string.close, null);
                                                } else if (res.equals("fail")) {
                                                    ((Main)getActivity()).showDialog(R.string.error, R.string.internalerror
                                                            , R.string.close, null);
                                                    try {
                                                        // Counts failed retests in data. From the third
                                                        // failure on, the EDT status label reads Pending and
                                                        // a further dialog is shown.
                                                        data.put("edtCount", data.has("edtCount") ? (1 + data.getInt("edtCount")) : 1);
                                                        if (data.getInt("edtCount") >= 3) {
                                                            ((TextView) gi(d0.idMap.get("edts"))).setText(Html.fromHtml("<b>EDT: </b>Pending"));
                                                            ((Main) getActivity()).showDialog(R.string.error,
                                                                    R.string.a17pendingEDT, R.string.close, null);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (res.equals("rushed")) {
                                                    try {
                                                        // Uses the wait interval held in data when there is
                                                        // one, otherwise a fixed message.
                                                        if (data.has("edtRetryInterval"))
                                                            ((Main) getActivity()).showDialog(R.string.error,
                                                                    "Please wait for " + data.getString("edtRetryInterval") + " to get latest parameters",
                                                                    R.string.close, null);
                                                        else
                                                            ((Main) getActivity()).showDialog(R.string.error,
                                                                    R.string.a17edtRushedErrMsg, R.string.close, null);
                                                    } catch (Exception err) {

                                                    }
                                                } else {
                                                    // The new result is rendered through handler into
                                                    // the field scon, not the sCon argument, and
                                                    // replaces the current rows. If parsing fails the
                                                    // old rows stay. The saved dialog below appears
                                                    // without waiting for this render.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                final JSONObject r = new JSONObject(res);

                                                                scon.setVisibility(View.VISIBLE);
                                                                showEDTFields(scon, r);
                                                            } catch (Exception err) {

                                                            }
                                                        }
                                                    });

                                                    ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg
                                                            , R.string.close, null);
                                                }
                                            }
                                        });

                                        ((Main)getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, null, null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showDialog(R.string.confirm, "Resolved?"
                                    , R.string.confirm, R.string.cancel);
                        } else {
                            final String toBin = selected.has("f") ? selected.getString("f") : "";
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    r.put("action", "Forward");
                                    r.put("toBin", toBin);
                                    r.put("binForwardingReason", "Recommended by EDT workflow");

                                    // Once a fix arrives, coordinates and accuracy are added and
                                    // the task is saved.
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
                                            // A "GPS" reason only opens the settings and saves
                                            // nothing. Any other failure saves, with the last
                                            // known location if there is one, else without
                                            // coordinates.
                                            if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                                ((Main) getActivity()).showGPSSettings(true);
                                            } else {
                                                if (G.currentLocation != null) {
                                                    r.put("lat", G.currentLocation.getLatitude());
                                                    r.put("lng", G.currentLocation.getLongitude());
                                                    r.put("acc", G.currentLocation.getAccuracy());
                                                }
                                                saveApp17();
                                            }
                                            return null;
                                        }
                                    };
                                    // Set before the location request is made.
                                    isWaitingLocation = true;
                                    ((Main) getActivity()).getLocation();
                                    ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                    return null;
                                }
                            };
                            ((Main) getActivity()).showDialog(R.string.confirm, "EDT workflow recommends for this task " +
                                            " to be forwarded to " + selected.getString("f") + " bin.Continue?"
                                    , R.string.confirm, R.string.cancel);
                        }
                        return null;
                    }
                }, R.drawable.dbbill, 1);
            }
        } else {
            // An empty p means no check set a key, and "ok" is used. Keys without an action list
            // also end here, and in every case edtOk marks the result as acceptable.
            String key = p.length() < 1 ? "ok" : p;
            final JSONArray a = edtObj.getJSONArray(key);
            data.put("edtOk", true);

            for (int i = 0; i < a.length(); i++) {
                if (a.getJSONObject(i).has("n"))
                    ctt(sCon, "", "", a.getJSONObject(i).getString("n"), true, null, null
                            , R.drawable.dbbookmark, null);
            }
        }
        } catch (JSONException e) {
            // A missing key or wrong type in any read above ends rendering here. Rows already
            // added stay, and the later checks and the list are skipped.
            e.printStackTrace();
        }
    }

}
