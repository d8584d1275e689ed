package in.gida.konnect.Frags;
import android.os.Handler;
import android.view.ViewGroup;
import com.quavelin.dao.EDTDataModel;
import com.quavelin.dao.FTTHModel;
import com.quavelin.dao.OpticalPowerModel;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws EDT diagnostic rows into a container through ctt and picks a follow-up flow from the
 * statuses. The data object supplies "tech" and receives "edtOk", r collects the fields saved by
 * saveApp17, and edtObj maps flow names to arrays of action objects whose "n" text is shown.
 */
public class Details17 {
    public JSONObject data;
    Handler handler;
    JSONObject r;
    boolean isWaitingLocation=false;
    JSONObject edtObj;
    FTTHModel.Data edtDataCopy2;
    EDTDataModel.Data edtDataCopy;
    /**
     * Renders FTTH results. A later call on a filled container redraws from scratch, while
     * fallbacks still come from the snapshot taken on the first call.
     */
    private void showEdtFtthFields(ViewGroup container,FTTHModel model) {
        // Any JSONException stops drawing at that point and is swallowed, so rows drawn before it
        // stay on screen.
        try {
            // edtDataCopy2 is captured only when the container is empty, so it always holds the
            // first load's data and is not replaced on redraws.
            if(container.getChildCount()>0){
                container.removeAllViews();
            }else{
                edtDataCopy2=model.getData();
            }

            String flow="";
            FTTHModel.Data dtObj=model.getData();
            // Restored before display so a redraw still shows the profile status from the first
            // load.
            if(dtObj.getProfileStatus()==null&&edtDataCopy2.getProfileStatus()!=null){
                dtObj.setProfileStatus(edtDataCopy2.getProfileStatus());
            }
            if(dtObj.getProfileStatus()!=null){
                // Only "OK" gets a tick. Only the exact "NOT OK" starts the profile flow; any
                // other value shows a cross and sets no flow.
                ctt(container,"","profile_status",dtObj.getProfileStatus(),true,null,null,dtObj.getProfileStatus().equals("OK")?R.drawable.tick:R.drawable.cross,null);
                if(dtObj.getProfileStatus().equals("NOT OK")){
                    flow="profile";
                }
            }
            if(dtObj.getMassOutage()!=null){
                ctt(container,"","Mass Outage",dtObj.getMassOutage(),true,null,null,dtObj.getMassOutage().equals("NO")?R.drawable.tick:R.drawable.cross,null);
                if (dtObj.getMassOutage().equals("YES")){

                }
            }
            // Falls back to edtDataCopy, a separate EDTDataModel copy, not to the first-load
            // snapshot.
            if(dtObj.getcPEOnTMS()!=null||edtDataCopy.getCpeOnTms()!=null){
                // The tick test ignores case against "Yes".
                ctt(container,"","CPE on TMS",dtObj.getcPEOnTMS()!=null?dtObj.getcPEOnTMS():edtDataCopy.getCpeOnTms(),true,null,null,(dtObj.getcPEOnTMS()!=null?dtObj.getcPEOnTMS().equalsIgnoreCase("Yes"):edtDataCopy.getCpeOnTms().equalsIgnoreCase("Yes"))?R.drawable.tick:R.drawable.cross,null);
                // Only the exact "NO" from the current data triggers this; a value taken from
                // edtDataCopy never does.
                if(dtObj.getcPEOnTMS()!=null&&dtObj.getcPEOnTMS().equals("NO")){
                    // Does not override a "profile" flow already set, so a bad profile takes
                    // priority over CPE on TMS.
                    if(flow.length()<1||flow.equals("dsl")) {
                        if(data.has("tech")&&!data.getString("tech").equalsIgnoreCase("adsl")) {
                            flow = "ntms";
                        }
                    }
                }
            }
            if(dtObj.getvTAStatus()!=null){
                ctt(container,"","VTA Status",dtObj.getvTAStatus(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getvTARemarks()!=null){
                ctt(container,"","VTA Remarks",dtObj.getvTARemarks(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getfTTHLineStatus()!=null){
                ctt(container,"ftthLineStatus","FTTH Line Status",dtObj.getfTTHLineStatus(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getOpticalSignalLevelRx()!=null){
                // Assumes the optical signal status is set whenever the Rx level is. A null status
                // throws NullPointerException, which the JSONException catch does not handle.
                ctt(container,"rx","Optical Signal",dtObj.getOpticalSignalLevelRx(),true,null,null,dtObj.getOpticalSignalStatus().equals("OK")?R.drawable.tick:R.drawable.cross,null);
            }
            if(dtObj.getProfile()!=null){
                // Likewise assumes the profile status is non-null whenever a profile is present.
                ctt(container,"profile","Profile",dtObj.getProfile(),true,null,null,dtObj.getProfileStatus().equals("OK")?R.drawable.tick:R.drawable.cross,null);
            }
            if(dtObj.getOpticalSignalStatus()!=null){
                ctt(container,"opticalSignalStatus","Optical Signal Status",dtObj.getOpticalSignalStatus(),true,null,null,dtObj.getOpticalSignalStatus().equals("OK")?R.drawable.tick:R.drawable.cross,null);
                if(dtObj.getOpticalSignalStatus().equals("NOT OK")){
                    // Set only when no earlier flow exists, giving the order profile, then ntms,
                    // then oss.
                    if(flow.length()<1) {
                        flow = "oss";
                    }
                }
            }
            // Fill missing values from the data kept on the first load
            if(dtObj.getMassOutage()==null&&edtDataCopy2.getMassOutage()!=null){
                dtObj.setProfileStatus(edtDataCopy2.getMassOutage());
            }
            if(dtObj.getcPEOnTMS()==null&&edtDataCopy2.getcPEOnTMS()!=null){
                dtObj.setcPEOnTMS(edtDataCopy2.getcPEOnTMS());
            }
            if(dtObj.getcPEFirmwareVersion()==null&&edtDataCopy2.getcPEFirmwareVersion()!=null){
                dtObj.setcPEFirmwareVersion(edtDataCopy2.getcPEFirmwareVersion());
            }
            if(dtObj.getvTAStatus()==null&&edtDataCopy2.getvTAStatus()!=null){
                dtObj.setvTAStatus(edtDataCopy2.getvTAStatus());
            }
            if(dtObj.getvTARemarks()==null&&edtDataCopy2.getvTARemarks()!=null){
                dtObj.setvTARemarks(edtDataCopy2.getvTARemarks());
            }
            if(dtObj.getfTTHLineStatus()==null&&edtDataCopy2.getfTTHLineStatus()!=null){
                dtObj.setfTTHLineStatus(edtDataCopy2.getfTTHLineStatus());
            }
            if(dtObj.getOpticalSignalLevelRx()==null&&edtDataCopy2.getOpticalSignalLevelRx()!=null){
                dtObj.setOpticalSignalLevelRx(edtDataCopy2.getOpticalSignalLevelRx());
            }
            if(dtObj.getProfile()==null&&edtDataCopy2.getProfile()!=null){
                dtObj.setProfile(edtDataCopy2.getProfile());
            }
            if(dtObj.getOpticalSignalStatus()==null&&edtDataCopy2.getOpticalSignalStatus()!=null){
                dtObj.setOpticalSignalStatus(edtDataCopy2.getOpticalSignalStatus());
            }
            if(dtObj.getoNTSerialNo()==null&&edtDataCopy2.getoNTSerialNo()!=null){
                dtObj.setoNTSerialNo(edtDataCopy2.getoNTSerialNo());
            }
            if(dtObj.getoNTFirmwareVersion()==null&&edtDataCopy2.getoNTFirmwareVersion()!=null){
                dtObj.setoNTFirmwareVersion(edtDataCopy2.getoNTFirmwareVersion());
            }
            if(dtObj.getLastStatusChange()==null&&edtDataCopy2.getLastStatusChange()!=null){
                dtObj.setLastStatusChange(edtDataCopy2.getLastStatusChange());
            }
            if(dtObj.getConnectionType()==null&&edtDataCopy2.getConnectionType()!=null){
                dtObj.setConnectionType(edtDataCopy2.getConnectionType());
            }
            if(dtObj.getCustomerIP()==null&&edtDataCopy2.getCustomerIP()!=null){
                dtObj.setCustomerIP(edtDataCopy2.getCustomerIP());
            }
            if(dtObj.getCpeVendor()==null&&edtDataCopy2.getCpeVendor()!=null){
                dtObj.setCpeVendor(edtDataCopy2.getCpeVendor());
            }
            if(dtObj.getcPEMAC()==null&&edtDataCopy2.getcPEMAC()!=null){
                dtObj.setcPEMAC(edtDataCopy2.getcPEMAC());
            }
            if(dtObj.getcPEType()==null&&edtDataCopy2.getcPEType()!=null){
                dtObj.setcPEType(edtDataCopy2.getcPEType());
            }
            if(dtObj.getcPEFirmwareVersion()==null&&edtDataCopy2.getcPEFirmwareVersion()!=null){
                dtObj.setcPEFirmwareVersion(edtDataCopy2.getcPEFirmwareVersion());
            }
            if(dtObj.getvTARemarks()==null&&edtDataCopy2.getvTARemarks()!=null){
                dtObj.setvTARemarks(edtDataCopy2.getvTARemarks());
            }
            if(dtObj.getoNTSerialNo()!=null){
                ctt(container,"ontsn","ONT Serial",dtObj.getoNTSerialNo(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getLastStatusChange()!=null){
                ctt(container,"lst","Last Status",dtObj.getLastStatusChange(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getConnectionType()!=null){
                ctt(container,"ctt","Connection Type",dtObj.getConnectionType(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getCustomerIP()!=null){
                ctt(container,"ipa","Customer IP",dtObj.getCustomerIP(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getCpeVendor()!=null){
                ctt(container,"cpev","CPE Vendor",dtObj.getCpeVendor(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getcPEType()!=null){
                ctt(container,"cpet","CPE Type",dtObj.getcPEType(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getcPEFirmwareVersion()!=null){
                ctt(container,"cpefv","CPE Firmware",dtObj.getcPEFirmwareVersion(),true,null,null,R.drawable.tick,null);
            }

            // ntms lists fixed steps from edtObj. profile and oss offer a tappable action picker
            // built from the model's power diagnostics rules.
            if(flow.equals("profile")||flow.equals("oss")||flow.equals("ntms")) {
                if(flow.equals("ntms")){
                    // edtObj must hold an array under "ntms"; otherwise the JSONException ends the
                    // method after the status rows.
                    JSONArray actions=edtObj.getJSONArray(flow);
                    for(int i=0;i<actions.length();i++) {
                        if (actions.getJSONObject(i).has("n")) {
                            ctt(container, "", "", actions.getJSONObject(i).getString("n"), true, null, null, R.drawable.dbbookmark, null);
                        }
                    }
                }else {
                    JSONArray nextSteps = new JSONArray();
                    // The step id is kept so that confirming "Resolved?" can rerun the diagnostics
                    // for that same step.
                    int diagnosticFlow = model.getPowerDiagnosticsRules().getStepId();
                    String nextStep = model.getPowerDiagnosticsRules().getStep();
                    nextSteps.put(nextStep);
                    ctt(container, "asd", "Action Points", "Tap to select", true, nextSteps, new Callable() {
                        @Override
                        public Object call() throws Exception {
                            JSONObject obj = new JSONObject();
                            JSONArray list = new JSONArray();
                            for (int j = 0; j < list.length(); j++) {
                                if (list.getJSONObject(j).has("n")) {
                                    if (list.getJSONObject(j).getString("n").equalsIgnoreCase(nextStep)) {
                                        obj = list.getJSONObject(j);
                                        break;
                                    }
                                }
                            }

                            // A step with no "f" key is treated as resolvable in place. A step
                            // with "f" forwards the task to the bin named there.
                            if (!obj.has("f")) {
                                if (obj.has("retestKey")) {
                                    obj.getString("retestKey");
                                }
                                // Inside these callbacks this int hides the outer String flow.
                                final int flow = diagnosticFlow;

                                // G.onDialogPositiveCB is a single shared slot. It must be
                                // assigned before showDialog so the confirm button runs this
                                // callback, and it replaces whatever callback was there before.
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        // getFtthDiagnosticRules is called at once. The wait
                                        // dialog is only queued on the handler and appears 300 ms
                                        // later.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((Main) getActivity()).showDialog(R.string.wait, R.string.waitsearch, null, null);
                                            }
                                        }, 300);
                                        getFtthDiagnosticRules(flow);
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showDialog(R.string.confirm, "Resolved?", R.string.confirm, R.string.cancel);
                            } else {
                                String toBin = "";
                                if (obj.has("f")) {
                                    toBin = obj.getString("f");
                                }
                                final String bin = toBin;
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        // The forwarding fields go into r before the location
                                        // lookup, so both location outcomes save them.
                                        r.put("action", "Forward");
                                        r.put("toBin", bin);
                                        r.put("binForwardingReason", "Recommended by EDT workflow");

                                        // Both location callbacks are set before getLocation is
                                        // called, so either outcome finds a handler.
                                        G.onLocationFound = new Callable() {
                                            @Override
                                            public Object call() throws Exception {

                                                // Assumes G.currentLocation is set whenever this
                                                // success callback runs.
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
                                                // When the reason is "GPS", only the settings screen
                                                // opens and nothing is saved. For any other reason
                                                // the task is saved, with coordinates only if a last
                                                // location exists.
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
                                        isWaitingLocation = true;
                                        ((Main) getActivity()).getLocation();
                                        ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);

                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showDialog(R.string.confirm, "EDT workflow recommends for this task  to be forwarded to " + bin + " bin.Continue?", R.string.confirm, R.string.cancel);
                            }
                            return null;
                        }
                    }, R.drawable.dbbill, 1);
                }
            }else{
                // Every non-empty flow set above is handled by the branch before, so here flow is
                // always empty and the actions come from edtObj's "ok" array.
                if(flow.length()<1){
                    flow="ok";
                }
                JSONArray actions=edtObj.getJSONArray(flow);
                // edtOk is written only after getJSONArray succeeds. If edtObj has no array for
                // the flow, edtOk stays unset.
                data.put("edtOk",true);
                for(int i=0;i<actions.length();i++){
                    if(actions.getJSONObject(i).has("n")){
                        ctt(container,"" ,"",actions.getJSONObject(i).getString("n"),true,null,null,R.drawable.dbbookmark,null);
                    }
                }
            }

        } catch (JSONException e) {
        }
    }
    /**
     * Renders optical power results. No snapshot is taken here, and the profile fallback uses
     * edtDataCopy.
     */
    private void showEdtOpticalPowerFields(ViewGroup container,OpticalPowerModel model){
        try {
            if(container.getChildCount()>0){
                container.removeAllViews();
            }
            String flow="";
            OpticalPowerModel.Data dtObj=model.getData();

            if(dtObj.getProfileStatus()!=null){
                ctt(container,"","profile_status",dtObj.getProfileStatus(),true,null,null,dtObj.getProfileStatus().equals("OK")?R.drawable.tick:R.drawable.cross,null);
                if(dtObj.getProfileStatus().equals("NOT OK")){
                    flow="profile";
                }
            }

            // Falls back to edtDataCopy for both the profile and its status. If both profile
            // statuses are null, this throws NullPointerException.
            if(dtObj.getProfile()!=null||edtDataCopy.getProfile()!=null){
                ctt(container,"profile","Profile",dtObj.getProfile()!=null?dtObj.getProfile():edtDataCopy.getProfile(),true,null,null,(dtObj.getProfileStatus()!=null?dtObj.getProfileStatus().equals("OK"):edtDataCopy.getProfileStatus().equals("OK"))?R.drawable.tick:R.drawable.cross,null);
            }

            if(dtObj.getfTTHLineStatus()!=null){
                ctt(container,"ftthLineStatus","FTTH Line Status",dtObj.getfTTHLineStatus(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getOpticalSignalLevelRx()!=null){
                // Assumes the optical signal status is non-null whenever the Rx level is.
                ctt(container,"rx","Optical Signal",dtObj.getOpticalSignalLevelRx(),true,null,null,dtObj.getOpticalSignalStatus().equals("OK")?R.drawable.tick:R.drawable.cross,null);
                // Matches "Not Ok" in any case and replaces a "profile" flow set above.
                if(dtObj.getOpticalSignalStatus().equalsIgnoreCase("Not Ok")){
                    flow="opticalpower";
                }
            }
            if(dtObj.getProfile()!=null){
                ctt(container,"profile","Profile",dtObj.getProfile(),true,null,null,dtObj.getProfileStatus().equals("OK")?R.drawable.tick:R.drawable.cross,null);
            }

            if(dtObj.getlDAPPlan()!=null){
                // Assumes the LDAP plan remarks are set whenever the plan is. Only the exact "OK"
                // gets a tick.
                ctt(container,"ldapP","LDAP Plan",dtObj.getlDAPPlan(),true,null,null,dtObj.getlDAPPlanRemarks().equals("OK")?R.drawable.tick:R.drawable.cross,null);
            }

            if(dtObj.getoNTSerialNo()!=null){
                ctt(container,"ontsn","ONT Serial",dtObj.getoNTSerialNo(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getoNTFirmwareVersion()!=null){
                ctt(container,"ontv","ONT Firmware",dtObj.getoNTFirmwareVersion(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getLastStatusChange()!=null){
                ctt(container,"lst","Last Status",dtObj.getLastStatusChange(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getConnectionType()!=null){
                ctt(container,"ctt","Connection Type",dtObj.getConnectionType(),true,null,null,R.drawable.tick,null);
            }
            if(dtObj.getCustomerIP()!=null){
                ctt(container,"ipa","Customer IP",dtObj.getCustomerIP(),true,null,null,R.drawable.tick,null);
            }


            // "opticalpower" is not part of this test. It falls to the else branch, which lists
            // edtObj's "opticalpower" array and also sets edtOk.
            if(flow.equals("profile")||flow.equals("oss")) {
                JSONArray nextSteps=new JSONArray();

                // Rules are read from the model's data here, not from the model itself as in the
                // FTTH method.
                int diagnosticFlow=model.getData().getPowerDiagnosticsRules().getStepId();
                String nextStep=model.getData().getPowerDiagnosticsRules().getStep();
                nextSteps.put(nextStep);
                ctt(container, "asd", "Action Points", "Tap to select", true, nextSteps, new Callable() {
                    @Override
                    public Object call() throws Exception {
                        JSONObject obj=new JSONObject();
                        JSONArray list=new JSONArray();
                        for(int j=0;j<list.length();j++){
                            if(list.getJSONObject(j).has("n")){
                                if(list.getJSONObject(j).getString("n").equalsIgnoreCase(nextStep)){
                                    obj=list.getJSONObject(j);
                                    break;
                                }
                            }
                        }

                        if(!obj.has("f")){
                            if(obj.has("retestKey")){
                                obj.getString("retestKey");
                            }
                            final int flow=diagnosticFlow;
                            G.onDialogPositiveCB=new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((Main) getActivity()).showDialog(R.string.wait,R.string.waitsearch,null,null);
                                        }
                                    },300);
                                    getFtthDiagnosticRules(flow);
                                    return null;
                                }
                            };
                            ((Main)getActivity()).showDialog(R.string.confirm,"Resolved?",R.string.confirm,R.string.cancel);
                        }else{
                            String toBin="";
                            if(obj.has("f")){
                                toBin=obj.getString("f");
                            }
                            final String bin=toBin;
                            G.onDialogPositiveCB=new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    r.put("action","Forward");
                                    r.put("toBin",bin);
                                    r.put("binForwardingReason","Recommended by EDT workflow");

                                    G.onLocationFound =new Callable() {
                                        @Override
                                        public Object call() throws Exception {

                                            r.put("lat", G.currentLocation.getLatitude());
                                            r.put("lng", G.currentLocation.getLongitude());
                                            r.put("acc", G.currentLocation.getAccuracy());

                                            saveApp17();
                                            return null;
                                        }
                                    };
                                    G.onNoLocationFound =new Callable() {
                                        @Override
                                        public Object call() throws Exception {
                                            if(G.onNoLocationFoundReason!=null&&G.onNoLocationFoundReason.equals("GPS")){
                                                ((Main) getActivity()).showGPSSettings(true);
                                            }
                                            else
                                            {
                                                if(G.currentLocation!=null) {
                                                    r.put("lat", G.currentLocation.getLatitude());
                                                    r.put("lng", G.currentLocation.getLongitude());
                                                    r.put("acc", G.currentLocation.getAccuracy());
                                                }
                                                saveApp17();
                                            }
                                            return null;
                                        }
                                    };
                                    isWaitingLocation=true;
                                    ((Main)getActivity()).getLocation();
                                    ((Main)getActivity()).showDialog(R.string.waitgpstit,R.string.waitgpsmsg,null,null);

                                    return null;
                                }
                            };
                            ((Main)getActivity()).showDialog(R.string.confirm,"EDT workflow recommends for this task  to be forwarded to "+bin+" bin.Continue?",R.string.confirm,R.string.cancel);

                        }
                        return null;
                    }
                },R.drawable.dbbill,1);

            }else{
                // Stays "opticalpower" when the signal check failed; only an empty flow becomes
                // "ok".
                if(flow.length()<1){
                    flow="ok";
                }
                JSONArray actions=edtObj.getJSONArray(flow);
                data.put("edtOk",true);
                for(int i=0;i<actions.length();i++){
                    if(actions.getJSONObject(i).has("n")){
                        ctt(container,"" ,"",actions.getJSONObject(i).getString("n"),true,null,null,R.drawable.dbbookmark,null);
                    }
                }
            }

        } catch (JSONException e) {
        }
    }
}
