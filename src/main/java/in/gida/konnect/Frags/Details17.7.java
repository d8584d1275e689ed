package in.gida.konnect.Frags;

import android.view.View;
import android.view.ViewGroup;

import com.quavelin.dao.EDTDataModel;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Builds the EDT diagnostic rows for a task and decides which follow-up action to offer.
 */
public class Details17 {

    /**
     * Holds the data seen on the first render of the layout. Every field falls back to it when the
     * current EDT data has null for that field.
     */
    EDTDataModel.Data edtDataCopy;
    /**
     * Set to true just before a location request that is made for a bin forward.
     */
    boolean isWaitingLocation = false;
    /**
     * Task JSON. It is read for "ftth", "iw", "tech" and "dsl", and the flags "dhpDone" and
     * "edtOk" are written into it.
     */
    public JSONObject data;


    /**
     * Maps each outcome code ("ok", "dsl", "cpe", "resync", "ntms", ...) to an array of objects
     * whose "n" text is listed as guidance.
     */
    JSONObject edtObj;

    /**
     * Forward request payload. It gets action, bin, reason and, when available, the coordinates
     * before saveApp17() runs.
     */
    JSONObject r;

    /**
     * Renders one row per EDT field into mainLayout and picks an outcome code (accessDSLTech). For
     * each field the current EDT data is shown first, and edtDataCopy is used only where the
     * current value is null. The code then picks either a guidance list from edtObj or a single
     * tappable "Action Points" row. Any exception stops rendering at that point and is only
     * printed, so rows added before it stay on screen.
     */
    private void showEdtCopperInputFields(ViewGroup mainLayout, EDTDataModel edtDataModel)
    {
        try {
            // On the first render the layout is empty, so the model's data at that moment is kept
            // in edtDataCopy. Later renders clear the old rows and reuse that first snapshot as
            // the fallback, without taking a new one.
            if (mainLayout.getChildCount() > 0) {
                mainLayout.removeAllViews();
            }
            else
                this.edtDataCopy = edtDataModel.getData();

            EDTDataModel.Data edtData = edtDataModel.getData();
            JSONArray jsonArray;
            // Outcome code. An empty string means no finding yet. "dsl" is a weak finding that
            // profile, bridge tap, copper, SNR, data rate and CPE-on-TMS findings may replace.
            // Modulation, CPE firmware and resync only set it while it is still empty. As a
            // result, the first strong finding in this order wins.
            String accessDSLTech = "";
            if (edtData.getDslLinksTatus() != null ||  edtDataCopy.getDslLinksTatus() != null ){

                String dslLinksStatus = edtData.getDslLinksTatus() != null ? edtData.getDslLinksTatus() :edtDataCopy.getDslLinksTatus() ;
                boolean isDslLinkUP = edtData.getDslLinksTatus() != null? edtData.getDslLinksTatus().equals("UP") :edtDataCopy.getDslLinksTatus().equals("UP");

                ctt(mainLayout, "","Link Status", dslLinksStatus, true, null, null, isDslLinkUP ? R.drawable.tick : R.drawable.alert, null);
                // A link that is DOWN in either the current data or the snapshot marks "dsl". This
                // happens even when the displayed status comes from the current data and reads
                // differently.
                if((edtData.getDslLinksTatus() != null && edtData.getDslLinksTatus().equals("DOWN")) || (edtDataCopy.getDslLinksTatus() != null && edtDataCopy.getDslLinksTatus().equals("DOWN")) )
                    accessDSLTech = "dsl";
            }


            // The profile row and its finding are left out entirely for FTTH tasks.
            if (((edtData.getProfileStatus() != null) ||( edtDataCopy.getProfileStatus() != null)) && !data.has("ftth") ) {

                String profileStatus = edtData.getProfileStatus() != null ? edtData.getProfileStatus() : edtDataCopy.getProfileStatus();
                boolean isProfileStatusOK = edtData.getProfileStatus() != null ? edtData.getProfileStatus().equals("OK")  : edtDataCopy.getProfileStatus().equals("OK");

                ctt(mainLayout, "","profile_status", profileStatus, true, null, null, isProfileStatusOK? R.drawable.tick : R.drawable.cross, null);

                if (((edtData.getProfileStatus() != null && edtData.getProfileStatus().equals("NOT OK")) || (edtDataCopy.getProfileStatus() != null && edtDataCopy.getProfileStatus().equals("NOT OK"))) && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                    accessDSLTech = "profile";


            }


            if (edtData.getMassOutage() != null ||  edtDataCopy.getMassOutage() != null   ){

                String massOutage = edtData.getMassOutage() != null ? edtData.getMassOutage() :edtDataCopy.getMassOutage() ;
                boolean isMassOutageOK = edtData.getMassOutage() != null ? edtData.getMassOutage().equalsIgnoreCase("NO") : edtDataCopy.getMassOutage().equalsIgnoreCase("NO");

                ctt(mainLayout, "","Mass Outage", massOutage, true, null, null, isMassOutageOK ? R.drawable.tick : R.drawable.cross, null);
                // Remarks from both the current data and the snapshot are shown when each reports
                // "YES". That can mean two dialogs for one render.
                if(edtData.getMassOutage() != null && edtData.getMassOutage().equals("YES") && edtData.getMassOutageRemarks() != null ){
                    ((Main)getActivity()).showDialog(R.string.error, edtData.getMassOutageRemarks(), R.string.close, null);
                }

                if(edtDataCopy.getMassOutage() != null && edtDataCopy.getMassOutage().equals("YES") && edtDataCopy.getMassOutageRemarks() != null  ){
                    ((Main)getActivity()).showDialog(R.string.error, edtDataCopy.getMassOutageRemarks(), R.string.close, null);
                }
            }



            if (edtData.getBridgeTap() != null ||  edtDataCopy.getBridgeTap() != null ){

                String bridgeTap = edtData.getBridgeTap() != null ? edtData.getBridgeTap() :edtDataCopy.getBridgeTap() ;
                boolean isBridgeTapOK = edtData.getBridgeTap() != null ? edtData.getBridgeTap().equals("OK") : edtDataCopy.getBridgeTap().equals("OK");


                ctt(mainLayout, "","Bridgetap", bridgeTap, true, null, null, isBridgeTapOK? R.drawable.tick : R.drawable.cross, null);
                if ((edtData.getBridgeTap() != null && edtData.getBridgeTap().equals("NOT OK") ) || (edtDataCopy.getBridgeTap() != null && edtDataCopy.getBridgeTap().equals("NOT OK")))
                    if(accessDSLTech.length() < 1 || accessDSLTech.equals("dsl"))
                        accessDSLTech = "bridgetap";

            }

            if (edtData.getCopperStatus() != null || edtDataCopy.getCopperStatus() != null ){

                String copperStatus =edtData.getCopperStatus() != null ?  edtData.getCopperStatus() : edtDataCopy.getCopperStatus();
                boolean isCopperStatusOK = edtData.getCopperStatus() != null ? edtData.getCopperStatus().equals("OK") : edtDataCopy.getCopperStatus().equals("OK");

                ctt(mainLayout, "","Copper Status",copperStatus, true, null, null, isCopperStatusOK ? R.drawable.tick : R.drawable.cross, null);
                // Copper conclusions are only looked at when the status is exactly "NOT OK"; any
                // other value leaves the outcome unchanged.
                if (edtData.getCopperStatus() != null && edtData.getCopperStatus().equals("NOT OK")){
                    // A missing conclusion is replaced with the literal "NULL" so the equals()
                    // checks below cannot throw. Because this writes into the data objects, the
                    // Copper Remarks row further down then shows "NULL".
                    if( edtData.getCopperConclusion() == null)
                        edtData.setCopperConclusion("NULL");
                    if( edtDataCopy.getCopperConclusion() == null)
                        edtDataCopy.setCopperConclusion("NULL");
                    if(edtData.getCopperConclusion().equals("Copper Pair Short") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "cuShort";
                    if(edtData.getCopperConclusion().equals("Low IR") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "lowIR";
                    if(edtData.getCopperConclusion().equals("Copper Taking Ground") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "cuGround";
                    if(edtData.getCopperConclusion().equals("Issue in MDF") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "mdf";
                }

                if (edtDataCopy.getCopperStatus() != null && edtDataCopy.getCopperStatus().equals("NOT OK")){
                    if(edtDataCopy.getCopperConclusion().equals("Copper Pair Short") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "cuShort";
                    if(edtDataCopy.getCopperConclusion().equals("Low IR") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "lowIR";
                    if(edtDataCopy.getCopperConclusion().equals("Copper Taking Ground") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "cuGround";
                    if(edtDataCopy.getCopperConclusion().equals("Issue in MDF") && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                        if(!data.has("iw"))
                            accessDSLTech = "mdf";
                }
            }

            // Copper Remarks uses the copper status for its icon, not the conclusion text.
            if (edtData.getCopperConclusion() != null || edtDataCopy.getCopperConclusion() != null){

                String copperRemarks = edtData.getCopperConclusion() != null ? edtData.getCopperConclusion() : edtDataCopy.getCopperConclusion();
                boolean isCopperStatusOK1 = edtData.getCopperStatus() != null ? edtData.getCopperStatus().equals("OK") : edtDataCopy.getCopperStatus().equals("OK");
                ctt(mainLayout, "","Copper Remarks", copperRemarks, true, null, null, isCopperStatusOK1 ? R.drawable.tick : R.drawable.cross, null);
            }

            if (edtData.getExpertStatus() != null || edtDataCopy.getExpertStatus() != null  ){

                String expertStatus = edtData.getExpertStatus() !=  null ? edtData.getExpertStatus() : edtDataCopy.getExpertStatus();
                boolean isExpertStatus = edtData.getExpertStatus() !=  null ? edtData.getExpertStatus().equals("OK") : edtDataCopy.getExpertStatus().equals("OK") ;
                ctt(mainLayout, "expert_status","Expert Status", expertStatus, true, null, null, isExpertStatus ? R.drawable.tick : R.drawable.cross, null);
            }

            if (edtData.getSnrParameterStatus() != null || edtDataCopy.getSnrParameterStatus() != null  ){

                String snrStatus = edtData.getSnrParameterStatus() !=  null ? edtData.getSnrParameterStatus() : edtDataCopy.getSnrParameterStatus();
                boolean issnrStatus = edtData.getSnrParameterStatus() !=  null ? edtData.getSnrParameterStatus().equals("OK") : edtDataCopy.getSnrParameterStatus().equals("OK") ;
                ctt(mainLayout, "snt_status","SNR Status", snrStatus, true, null, null, issnrStatus ? R.drawable.tick : R.drawable.cross, null);
            }


            if (edtData.getDataRateStatus() != null || edtDataCopy.getDataRateStatus() != null  ){

                String dataRateStatus = edtData.getDataRateStatus() !=  null ? edtData.getDataRateStatus() : edtDataCopy.getDataRateStatus();
                boolean isExpertStatus = edtData.getDataRateStatus() !=  null ? edtData.getDataRateStatus().equals("OK") : edtDataCopy.getDataRateStatus().equals("OK") ;
                ctt(mainLayout, "data_rate_status","Data Rate Status", dataRateStatus, true, null, null, isExpertStatus ? R.drawable.tick : R.drawable.cross, null);
            }



            if (edtData.getExpertRemarks() != null || edtDataCopy.getExpertRemarks() != null ){
                ctt(mainLayout, "expert_remarks","Expert Remarks", edtData.getExpertRemarks() != null ? edtData.getExpertRemarks() : edtDataCopy.getExpertRemarks(), true, null, null, R.drawable.tick, null);
            }


            if (edtData.getSnrParameter() != null || edtDataCopy.getSnrParameter() != null ){
                String snr = edtData.getSnrParameter() !=  null ? edtData.getSnrParameter() : edtDataCopy.getSnrParameter();
                // The SNR value row takes its tick or cross from the SNR status field, not from
                // the value itself.
                boolean isSnrOK = edtData.getSnrParameterStatus() !=  null ? edtData.getSnrParameterStatus().equals("OK") : edtDataCopy.getSnrParameterStatus().equals("OK") ;
                ctt(mainLayout, "","SNR", snr, true, null, null, isSnrOK ? R.drawable.tick : R.drawable.cross, null);
                if (((edtData.getSnrParameterStatus() != null && edtData.getSnrParameterStatus().equals("NOT OK")) || (edtDataCopy.getSnrParameterStatus() != null && edtDataCopy.getSnrParameterStatus().equals("NOT OK"))) && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                    if(!data.has("iw"))
                        accessDSLTech = "snr";
            }

            if (edtData.getDataRate() != null || edtDataCopy.getDataRate() != null  ){

                String dataRate = edtData.getDataRate() != null ? edtData.getDataRate() : edtDataCopy.getDataRate();
                boolean isDataRateOK = edtData.getDataRateStatus() != null ? edtData.getDataRateStatus().equals("OK") : edtDataCopy.getDataRateStatus().equals("OK");

                ctt(mainLayout, "","Data Rate", dataRate, true, null, null, isDataRateOK ? R.drawable.tick : R.drawable.cross, null);
                if (((edtData.getDataRateStatus() != null && edtData.getDataRateStatus().equals("NOT OK")) || (edtDataCopy.getDataRateStatus() != null && edtDataCopy.getDataRateStatus().equals("NOT OK"))) && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl")))
                    if(!data.has("iw"))
                        accessDSLTech = "data";
            }

            if (edtData.getCpeOnTms() != null || edtDataCopy.getCpeOnTms() != null  ){

                String cpeOnTms = edtData.getCpeOnTms() != null ? edtData.getCpeOnTms() : edtDataCopy.getCpeOnTms();
                boolean isCpeOnTmsOK = edtData.getCpeOnTms() != null ? edtData.getCpeOnTms().equalsIgnoreCase("Yes") : edtDataCopy.getCpeOnTms().equalsIgnoreCase("Yes");


                ctt(mainLayout, "","CPE on TMS", cpeOnTms, true, null, null, isCpeOnTmsOK ? R.drawable.tick : R.drawable.cross, null);
                // A CPE that is not on TMS counts only for tasks with a "tech" other than ADSL.
                // When it counts, the extra view R.id.ztcon is revealed. Without "tech", nothing
                // happens here.
                if (((edtData.getCpeOnTms() != null && edtData.getCpeOnTms().equals("NO")) || (edtDataCopy.getCpeOnTms() != null && edtDataCopy.getCpeOnTms().equals("NO"))) && (accessDSLTech.length() < 1 || accessDSLTech.equals("dsl"))) {
                    if(this.data.has("tech") && !this.data.getString("tech").equalsIgnoreCase("adsl")){
                        this.gi(R.id.ztcon).setVisibility(View.VISIBLE);
                        accessDSLTech = "ntms";

                    }
                }
            }

            if (edtData.getModulation() != null || edtDataCopy.getModulation() != null  ){

                String modulation = edtData.getModulation() != null ? edtData.getModulation() : edtDataCopy.getModulation();
                // The Modulation row takes its icon from the modulation status; this row never
                // changes the outcome.
                boolean isModulationOK = edtData.getModulationStatus() != null ? edtData.getModulationStatus().equals("OK") : edtDataCopy.getModulationStatus().equals("OK");
                ctt(mainLayout, "","Modulation", modulation, true, null, null, isModulationOK ? R.drawable.tick : R.drawable.alert, null);
            }

            if (edtData.getModulationStatus() != null || edtDataCopy.getModulationStatus() != null  ){

                String modulationStatus = edtData.getModulationStatus() != null ? edtData.getModulationStatus() : edtDataCopy.getModulationStatus();
                boolean isModulationOK = edtData.getModulationStatus() != null ? edtData.getModulationStatus().equals("OK") : edtDataCopy.getModulationStatus().equals("OK");
                ctt(mainLayout, "","Modulation Status", modulationStatus, true, null, null, isModulationOK ? R.drawable.tick : R.drawable.alert, null);
                if (edtData.getModulationStatus() != null && edtData.getModulationStatus().equals("NOT OK") && edtData.getModulation() != null){
                    // The ADSL check runs first. Since both checks require an empty code, a
                    // modulation string containing both "adsl" and "vdsl" ends as
                    // "adslModulation".
                    if(edtData.getModulation().toLowerCase().contains("adsl") && accessDSLTech.length() < 1)
                        accessDSLTech = "adslModulation";
                    if(edtData.getModulation().toLowerCase().contains("vdsl") && accessDSLTech.length() < 1)
                        accessDSLTech = "vdslModulation";
                }
                if (edtDataCopy.getModulationStatus() != null && edtDataCopy.getModulationStatus().equals("NOT OK") && edtDataCopy.getModulation() != null){
                    if(edtDataCopy.getModulation().toLowerCase().contains("adsl") && accessDSLTech.length() < 1)
                        accessDSLTech = "adslModulation";
                    if(edtDataCopy.getModulation().toLowerCase().contains("vdsl") && accessDSLTech.length() < 1)
                        accessDSLTech = "vdslModulation";
                }
            }



            if (edtData.getCpeFwVersion() != null || edtDataCopy.getCpeFwVersion() != null  ){

                String cpe = edtData.getCpeFwVersion() != null ? edtData.getCpeFwVersion() : edtDataCopy.getCpeFwVersion();
                boolean isCpeOK = edtData.getCpeFwVersion() != null ? edtData.getCpeFwVersion().equals("OK") : edtDataCopy.getCpeFwVersion().equals("OK");
                ctt(mainLayout, "","CPE FW Version", cpe, true, null, null, isCpeOK ? R.drawable.tick : R.drawable.alert, null);
                // A CPE firmware finding needs an empty code, so any earlier finding, including
                // "dsl", suppresses it. CPE firmware is checked before resync, so it wins over
                // resync.
                if ((edtData.getCpeFwVersion() != null && edtData.getCpeFwVersion().equals("NOT OK")) && accessDSLTech.length() < 1)
                    accessDSLTech = "cpe";
                if ((edtDataCopy.getCpeFwVersion() != null && edtDataCopy.getCpeFwVersion().equals("NOT OK")) && accessDSLTech.length() < 1)
                    accessDSLTech = "cpe";
            }


            if (edtData.getVersion() != null || edtDataCopy.getVersion() != null  ){

                String version = edtData.getVersion() != null ? edtData.getVersion() : edtDataCopy.getVersion();

                ctt(mainLayout, "","Version", version, true, null, null, R.drawable.tick, null);
            }

            if (edtData.getNewVersion() != null || edtDataCopy.getNewVersion() != null  ){
                String newVersion = edtData.getNewVersion() != null ? edtData.getNewVersion() : edtDataCopy.getNewVersion();
                ctt(mainLayout, "","New Version", newVersion, true, null, null, R.drawable.dytype, null);
            }

            if (edtData.getResync() != null || edtDataCopy.getResync() != null  ){

                String resync = edtData.getResync() != null ? edtData.getResync() : edtDataCopy.getResync();
                boolean isResyncOK = edtData.getResync() != null ? edtData.getResync().equals("OK") : edtDataCopy.getResync().equals("OK");
                ctt(mainLayout, "","High Resync", resync, true, null, null, isResyncOK ? R.drawable.tick : R.drawable.cross, null);
                if ((edtData.getResync() != null && edtData.getResync().equals("NOT OK")) && accessDSLTech.length() < 1)
                    accessDSLTech = "resync";
                if ((edtDataCopy.getResync() != null && edtDataCopy.getResync().equals("NOT OK")) && accessDSLTech.length() < 1)
                    accessDSLTech = "resync";
            }

            if (edtData.getvTAStatus() != null || edtDataCopy.getvTAStatus() != null  ){

                // A voice-only line with no copper fault overrides every other finding, including
                // profile, SNR and data rate. It marks the task as done and forces the "ok"
                // guidance list. Copper findings block this because they mean a physical fault
                // even on voice.
                if (( (edtData.getvTAStatus() != null ? edtData.getvTAStatus() : edtDataCopy.getvTAStatus()).toLowerCase().equals("voice") && (!accessDSLTech.equals("cuShort") && !accessDSLTech.equals("lowIR") && !accessDSLTech.equals("cuGround")) && !accessDSLTech.equals("mdf"))) {
                    this.data.put("dhpDone", true);
                    ((Main) getActivity()).showDialog(R.string.confirm, "Voice only customer and no issue in copper. You can proceed to closing the task.", R.string.close, null);
                    accessDSLTech = "ok";
                }
                    ctt(mainLayout, "","VTA Status", edtData.getvTAStatus() != null ? edtData.getvTAStatus() : edtDataCopy.getvTAStatus(), true, null, null, R.drawable.tick, null);
            }

            if (edtData.getvTARemarks() != null || edtDataCopy.getvTARemarks() != null  ){

                String valuesss = edtData.getvTARemarks() != null ? edtData.getvTARemarks() : edtDataCopy.getvTARemarks();
                ctt(mainLayout, "","VTA Remarks", valuesss, true, null, null, R.drawable.tick, null);
            }


            // This branch handles codes that have no action point: "", "dsl", "cpe", "resync" and
            // "ok". An empty code becomes "ok". Each code used here must exist as an array key in
            // edtObj. Otherwise getJSONArray throws and the catch ends rendering without the
            // guidance rows.
            if(!accessDSLTech.equals("profile") && !accessDSLTech.equals("bridgetap") && !accessDSLTech.equals("cuShort")  && !accessDSLTech.equals("lowIR") && !accessDSLTech.equals("cuGround")&& !accessDSLTech.equals("mdf") && !accessDSLTech.equals("snr") && !accessDSLTech.equals("data") && !accessDSLTech.equals("vdslModulation") && !accessDSLTech.equals("adslModulation") && !accessDSLTech.equals("ntms")) {
                if(accessDSLTech.length() < 1)
                    accessDSLTech = "ok";

                jsonArray = this.edtObj.getJSONArray(accessDSLTech);
                // edtOk is set only on this path. The "ntms" path and the action-point path leave
                // it unset.
                this.data.put("edtOk", true);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Entries without "n" are skipped silently.
                    if (jsonArray.getJSONObject(i).has("n"))
                        ctt(mainLayout, "","", jsonArray.getJSONObject(i).getString("n"), true, null, null, R.drawable.dbbookmark, null);
                }
            }
            else {

                // "ntms" lists its guidance like the branch above, but it does not mark the EDT as
                // ok.
                if(accessDSLTech.equals("ntms")){
                    jsonArray = this.edtObj.getJSONArray(accessDSLTech);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.getJSONObject(i).has("n"))
                            ctt(mainLayout, "","", jsonArray.getJSONObject(i).getString("n"), true, null, null, R.drawable.dbbookmark, null);
                    }
                }
                else {
                    JSONArray jsonArray1 = new JSONArray();
                    edtDataModel.getData().getDiagnosticsRules();
                    // The action point comes from the model's current diagnostics rules, never
                    // from the snapshot. Its single step name is offered as the only choice.
                    int stepId = edtDataModel.getData().getDiagnosticsRules().getStepId();
                    String step = edtDataModel.getData().getDiagnosticsRules().getStep();
                    jsonArray1.put(step);
                    // Tapping the row replaces the global G.onDialogPositiveCB. Only the confirm
                    // callback from the most recent tap can run.
                    ctt(mainLayout, "asd", "Action Points", "Tap to select", true, jsonArray1, new Callable() {
                        @Override
                        public Object call() throws Exception {
                            JSONObject opStep = new JSONObject();
                            JSONArray jsonArr = new JSONArray();
                            for (int i = 0; i < jsonArr.length(); i++) {
                                if (jsonArr.getJSONObject(i).has("n") && jsonArr.getJSONObject(i).getString("n").equalsIgnoreCase(step)) {
                                    opStep = jsonArr.getJSONObject(i);
                                    break;
                                }
                            }
                            // No forwarding bin: ask whether the issue is resolved, then retest
                            if (!(opStep.has("f"))) {
                                String diagnosisTest = null;
                                diagnosisTest  = opStep.has("retestKey") ? opStep.getString("retestKey") : null ;
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        EDTDataModel.Data edtData = edtDataModel.getData();
                                        // The retest reuses the step id captured when the row was
                                        // built. The mode comes from the model's data at confirm
                                        // time, and the line id comes from the task's "dsl" key.
                                        getEDTData(stepId, edtData.getMode(), data.getString("dsl"));
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showDialog(R.string.confirm, "Resolved?", R.string.confirm, R.string.cancel);
                            } else {
                                String toBin = "";
                                if (opStep.has("f"))
                                    toBin = opStep.getString("f");
                                String finalToBin = toBin;
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        r.put("action", "Forward");
                                        r.put("toBin", finalToBin);
                                        r.put("binForwardingReason", "Recommended by EDT workflow");
                                        // Both location callbacks are assigned before
                                        // getLocation() is called so that they are in place when
                                        // the result arrives.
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
                                                // If GPS is switched off, only the settings screen
                                                // is opened and nothing is saved. The user must
                                                // confirm the forward again after enabling GPS.
                                                if (G.onNoLocationFoundReason != null && G.onNoLocationFoundReason.equals("GPS")) {
                                                    ((Main) getActivity()).showGPSSettings(true);
                                                    return null;
                                                }
                                                // For other failures the forward is still saved. The
                                                // last known position is attached when one exists,
                                                // and otherwise no coordinates are sent.
                                                if (G.currentLocation != null) {
                                                    r.put("lat", G.currentLocation.getLatitude());
                                                    r.put("lng", G.currentLocation.getLongitude());
                                                    r.put("acc", G.currentLocation.getAccuracy());
                                                }
                                                saveApp17();
                                                return null;
                                            }
                                        };
                                        // The flag and the wait dialog are set after the location
                                        // request starts. Each location callback ends with
                                        // saveApp17(), apart from the GPS-off case.
                                        isWaitingLocation = true;
                                        ((Main) getActivity()).getLocation();
                                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showDialog(R.string.confirm, "EDT workflow recommends for this task  to be forwarded to " + toBin + " bin.Continue?", R.string.confirm, R.string.cancel);
                            }
                            return null;
                        }
                    }, R.drawable.dbbill, 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
