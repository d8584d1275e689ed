package in.gida.konnect.Frags;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the fields of the details view from data. When "ass" is present it shows the outcome
 * form; otherwise bin selects the Install, Infra, Testing or Deply section. The save handlers copy
 * answers from data into r before calling saveApp20.
 */
public class Details20 {
    private ViewGroup scon;
    /**
     * Every save handler sets this to true immediately before saveApp20.
     */
    boolean isWaitingLocation = false;
    /**
     * The English locale keeps month names and AM/PM fixed whatever the device locale, so stored
     * dates can be parsed back with this same pattern. SimpleDateFormat is not thread-safe, so df
     * should be used from one thread only.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Key of the BOQ header currently in idMap, or null before the first BOQ is built. The next
     * rebuild uses it to remove the old block.
     */
    private String boqKeyGenerated = null;
    Details d0;
    public JSONObject data;
    /**
     * The lists read from here are "ffcNames", "incomplete" and "cancel". HashMap.get returns null
     * for a key that is not present.
     */
    HashMap<String, JSONArray> opts;
    JSONObject r;
    String bin;

    /**
     * Builds all fields in one pass. Every exception is caught at the end and only printed. A
     * failure partway through leaves the fields built so far on screen and skips the rest,
     * including any later bin sections.
     */
    private void showInpFields(){

        try {

            // When "ass" is present, only the outcome form is built and bin is never read.
            if(data.has("ass")){
                final LinearLayout con = (LinearLayout) gi(R.id.inpcon);
                final LinearLayout ainpcon = (LinearLayout) gi(R.id.ainpcon);
                con.setVisibility(View.VISIBLE);
                ainpcon.setVisibility(View.VISIBLE);

                // A missing "fl" takes the else branch. Only an exact "BTS" asks about a
                // customer-end visit; any other value asks about a BTS-end visit.
                if(data.has("fl") && data.getString("fl").equals("BTS")){
                    ctt(con, "cvisit","Customer End Visit Required", "", true, new JSONArray("[\"Yes\",\"No\"]") , null, R.drawable.dgbolt, 1);
                }else {
                    ctt(con, "bvisit","BTS End Visit Required", "", true, new JSONArray("[\"Yes\",\"No\"]") , null, R.drawable.dgbolt, 1);
                }

                // The if-chain inside the callable depends on this list order: index 0 is
                // Resolved, 1 is Incomplete, 2 is Hardware Constraint and 3 is Customer
                // Constraint. Reordering the strings without changing the index checks attaches
                // the wrong follow-up entries.
                ctt(con, "outcome","Outcome", "", true, new JSONArray("[\"Resolved\",\"Incomplete\",\"Hardware Constraint\",\"Customer Constraint\"]"), new Callable(){public Object call() throws Exception {
                    data.put("outcome", G.onDialogListCBData);

                    // Each new outcome pick drops every follow-up key from data and calls sv with
                    // false on its parent, so values from an earlier outcome do not survive into
                    // data. The idMap check skips keys whose entry was never built, which is
                    // always the case on the first pick.
                    if(d0.idMap.containsKey("ffc")) { data.remove("ffc"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("ffc")).getParent()); }
                    if(d0.idMap.containsKey("rc")) { data.remove("rc"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("rc")).getParent()); }
                    if(d0.idMap.containsKey("incr")) { data.remove("incr"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("incr")).getParent()); }
                    if(d0.idMap.containsKey("ccon")) { data.remove("ccon"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("ccon")).getParent()); }
                    if(d0.idMap.containsKey("hcon")) { data.remove("hcon"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("hcon")).getParent()); }
                    if(d0.idMap.containsKey("htsk")) { data.remove("htsk"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("htsk")).getParent()); }
                    if(d0.idMap.containsKey("oema")) { data.remove("oema"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("oema")).getParent()); }
                    if(d0.idMap.containsKey("oem")) { data.remove("oem"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("oem")).getParent()); }
                    if(d0.idMap.containsKey("osn")) { data.remove("osn"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("osn")).getParent()); }
                    if(d0.idMap.containsKey("nema")) { data.remove("nema"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nema")).getParent()); }
                    if(d0.idMap.containsKey("nem")) { data.remove("nem"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nem")).getParent()); }
                    if(d0.idMap.containsKey("nsn")) { data.remove("nsn"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nsn")).getParent()); }


                    if(G.onDialogListCBIndex == 0){

                                // The choices cascade from ffc to rc to the old and new equipment
                                // keys. Each level clears only the keys below it, so changing rc
                                // keeps ffc but discards any equipment details entered before.
                                ctt(ainpcon, "ffc", "FFC", "", true, opts.get("ffcNames"), new Callable() { public Object call() throws Exception {
                                    data.put("ffc", G.onDialogListCBData);
                                    final JSONArray rcos = new JSONArray(), rcns = new JSONArray();

                                    // Keeps only the app20RC entries whose "ffc" equals the picked
                                    // value, in list order, and the rc list shows their "name"
                                    // values. An FFC with no matching entry gives an empty list.
                                    for(int i=0; i<G.user.app20RC.length(); i++){
                                        if(G.user.app20RC.getJSONObject(i).getString("ffc").equals(G.onDialogListCBData)){
                                            rcos.put(G.user.app20RC.getJSONObject(i));
                                            rcns.put(G.user.app20RC.getJSONObject(i).getString("name"));
                                        }
                                    }

                                            if(d0.idMap.containsKey("rc")) { data.remove("rc"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("rc")).getParent()); }
                                            if(d0.idMap.containsKey("oema")) { data.remove("oema"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("oema")).getParent()); }
                                            if(d0.idMap.containsKey("oem")) { data.remove("oem"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("oem")).getParent()); }
                                            if(d0.idMap.containsKey("osn")) { data.remove("osn"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("osn")).getParent()); }
                                            if(d0.idMap.containsKey("nema")) { data.remove("nema"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nema")).getParent()); }
                                            if(d0.idMap.containsKey("nem")) { data.remove("nem"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nem")).getParent()); }
                                            if(d0.idMap.containsKey("nsn")) { data.remove("nsn"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nsn")).getParent()); }


                                            ctt(ainpcon, "rc", "RC", "", true, rcns, new Callable(){public Object call() throws Exception {
                                                data.put("rc", G.onDialogListCBData);

                                                if(d0.idMap.containsKey("oema")) { data.remove("oema"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("oema")).getParent()); }
                                                if(d0.idMap.containsKey("oem")) { data.remove("oem"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("oem")).getParent()); }
                                                if(d0.idMap.containsKey("osn")) { data.remove("osn"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("osn")).getParent()); }
                                                if(d0.idMap.containsKey("nema")) { data.remove("nema"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nema")).getParent()); }
                                                if(d0.idMap.containsKey("nem")) { data.remove("nem"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nem")).getParent()); }
                                                if(d0.idMap.containsKey("nsn")) { data.remove("nsn"); sv(0, false, (RelativeLayout)gi(d0.idMap.get("nsn")).getParent()); }


                                                JSONObject rco = new JSONObject();
                                                // Takes the first entry whose "rc" equals the picked
                                                // value. With no match, rco stays an empty object
                                                // with no "outcome", so the invalid-selection dialog
                                                // ends the callable before any equipment entry is
                                                // added.
                                                for(int j=0; j<G.user.app20RC.length(); j++){
                                                    if(G.user.app20RC.getJSONObject(j).getString("rc")
                                                            .equals(G.onDialogListCBData)){
                                                        rco = G.user.app20RC.getJSONObject(j);
                                                        break;
                                                    }
                                                }
                                                    if(!rco.has("outcome")){
                                                        ((Main) getActivity()).showDialog(R.string.invalidselection, R.string.invalidRC, R.string.close, null); return null;
                                                    }

                                                    // Only an RC whose outcome is "Hardware Replacement"
                                                    // asks for the old and new make, model and serial
                                                    // number. Any other outcome adds nothing further.
                                                    if(rco.getString("outcome").equals("Hardware Replacement")){
                                                        ctt(ainpcon, "oema", "Old Equipment Make", "", true, new JSONArray("[\"Radwin\",\"Maksat\",\"Cambium\"]"), null, R.drawable.dytype, null);
                                                        cte(ainpcon, "oem", "Old Equipment Model", "", true, "str3-300", R.drawable.dbbookmark);
                                                        cte(ainpcon, "osn", "Old Serial Number", "", true, "str3-300", R.drawable.dbbookmark);

                                                        ctt(ainpcon, "nema", "New Equipment Make", "", true, new JSONArray("[\"Radwin\",\"Maksat\",\"Cambium\"]"), null, R.drawable.dytype, null);
                                                        cte(ainpcon, "nem", "New Equipment Model", "", true, "str3-300", R.drawable.dbbookmark);
                                                        cte(ainpcon, "nsn", "New Serial Number", "", true, "str3-300", R.drawable.dbbookmark);


                                                    }

                                                return null;
                                            }}, R.drawable.dytype, 1);

                                            return null; }}, R.drawable.dytype, 1);
                    }else if(G.onDialogListCBIndex == 1){
                        // "Incomplete" and "Customer Constraint" each add one list choice taken
                        // from opts. "Hardware Constraint" adds free text plus a Yes/No hold-task
                        // choice.
                        ctt(ainpcon, "incr", "Incomplete Reason", "", true, opts.get("incomplete"), null, R.drawable.dytype, null);
                    }
                                    else if(G.onDialogListCBIndex == 2){
                                        cte(ainpcon, "hcon", "Hardware Constraint", "", true, "str3-300", R.drawable.dbbookmark);
                                        ctt(ainpcon, "htsk", "Hold Task", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, null);
                                    }
                    else if(G.onDialogListCBIndex == 3){
                        ctt(ainpcon, "ccon", "Customer Constraint", "", true, opts.get("cancel"), null, R.drawable.dytype, null);
                    }
                    return null; }}, R.drawable.dytype, 1);
            }
            else {

                // When data has no "ass", bin must be non-null; a null bin throws here and the
                // outer catch ends the method. The four bin checks are separate ifs that compare
                // exact, case-sensitive strings, including "Deply".
                if (bin.equals("Install")) {

                    // data is expected to hold finalBTSDetails, because feded is dereferenced
                    // below without a null check. The resulting NullPointerException is not a
                    // JSONException, so it bypasses the inner catch and ends the whole method in
                    // the outer one.
                    JSONObject feded = null;
                    try {
                        feded = data.getJSONObject("finalBTSDetails");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (data.has("boq")) {

                            sv(R.id.sinpcon, true, null);

                            // The BOQ block gets a fresh random key on every call, so the previous
                            // key's views, the contents of sinpcon and its idMap entry are removed
                            // first. Without this, a second call would leave two BOQ blocks in
                            // sinpcon.
                            if (boqKeyGenerated != null && d0.idMap.containsKey(boqKeyGenerated)) {

                                ((RelativeLayout) gi(d0.idMap.get(boqKeyGenerated)).getParent()).removeAllViews();
                                ((LinearLayout) gi(R.id.sinpcon)).removeAllViews();
                                d0.idMap.remove(boqKeyGenerated);
                            }

                            // A random ten-character key keeps the BOQ header apart from the fixed
                            // field keys in idMap.
                            boqKeyGenerated = G.randomStr(10);
                            RelativeLayout rbtsi = ctt((LinearLayout) gi(R.id.sinpcon), boqKeyGenerated, "BOQ", " ", true, null, null, R.drawable.dghome, null);
                            rbtsi.setOnClickListener(hideUnhideListener);

                            LinearLayout mcon = getCon(R.id.sinpcon);
                            // The BOQ rows start GONE, and the header row carries
                            // hideUnhideListener. The photo groups below follow the same pattern.
                            mcon.setVisibility(View.GONE);

                            // Each boq category becomes a header followed by one row per item, and
                            // all these rows share the id "xx". An empty boq object or an empty
                            // category makes names() return null, which ends the method through
                            // the outer catch.
                            for (int i = 0; i < data.getJSONObject("boq").names().length(); i++) {
                                final LinearLayout bcon = getScon(mcon);
                                String catg = data.getJSONObject("boq").names().getString(i);
                                ctt(bcon, "xx", catg, "-", true, null, null, R.drawable.dggear1, null);

                                for (int k = 0; k < data.getJSONObject("boq").getJSONObject(catg).names().length(); k++) {
                                    String id = data.getJSONObject("boq").getJSONObject(catg).names().getString(k);
                                    String val = data.getJSONObject("boq").getJSONObject(catg).getString(data.getJSONObject("boq").getJSONObject(catg).names().getString(k));
                                    ctt(bcon, "xx", id, val, true, null, null, R.drawable.dygear2, null);
                                }
                            }
                        }


                        final LinearLayout con = (LinearLayout) gi(R.id.inpcon);
                        con.setVisibility(View.VISIBLE);

                        final LinearLayout mcon = getCon(R.id.inpcon);
                        ctt(mcon, "", "Finalised BTS", "", true, null, null, R.drawable.dbhome, null);
                        LinearLayout scon = getScon(mcon);

                        if( feded.has("finalBTSId") ){ ctt(scon,  "", "Finalised BTS ID", feded.optString("finalBTSId"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("reqAntennaHt") ){ ctt(scon,  "", "Required Antenna height (m)", feded.optString("reqAntennaHt"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("siteType") ){ ctt(scon,  "", "Site Type", feded.optString("siteType"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("feasibility") ){ ctt(scon,  "", "P2P/P2MP", feded.optString("feasibility"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("sectorType") ){ ctt(scon,  "", "Sector Type", feded.optString("sectorType"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("sectorMake") ){ ctt(scon,  "", "Sector Make", feded.optString("sectorMake"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("BHRANumber") ){ ctt(scon,  "", "BH RA Number", feded.optString("BHRANumber"), true, null, null, R.drawable.dbbookmark, 1); }
                        // optString turns a boolean false into "false", so this hides btsCode
                        // whether it arrives as the boolean or as that text.
                        if( feded.has("btsCode") && !feded.optString("btsCode").equals("false") ){ ctt(scon,  "", "BTS Code", feded.optString("btsCode"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("btsAntAzimuth") ){ ctt(scon,  "", "BTS Antenna Azimuth", feded.optString("btsAntAzimuth"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("poleTowerHeight") ){ ctt(scon,  "", "CPE Pole Tower(m)", feded.optString("poleTowerHeight"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("btsHopDistance") ){ ctt(scon,  "", "HOP Distance(m)", feded.optString("btsHopDistance"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( feded.has("cpeCableLength") ){ ctt(scon,  "", "Customer Cable Length", feded.optString("cpeCableLength"), true, null, null, R.drawable.dbbookmark, 1); }

                        if( feded.has("rfType") ){ ctt(scon,  "", "RF Type", feded.optString("rfType"), true, null, null, R.drawable.dbbookmark, 1);
                            // The POP location code is shown only for P2P and only when rfType
                            // itself is present.
                            if(feded.getString("rfType").equals("P2P") && feded.has("popLocationCode")){
                                ctt(scon,  "", "POP Location Code", feded.optString("popLocationCode"), true, null, null, R.drawable.dbbookmark, 1);
                            }
                        }

                        if (data.has("fcdi")) {
                            // feded is reused for each optional section. Each section reads only
                            // the object that was just assigned to it.
                            feded = data.getJSONObject("fcdi");
                            final LinearLayout mxcon = getCon(R.id.inpcon);
                            ctt(mxcon, "", "Coordinator/Planner Inputs", "", true, null, null, R.drawable.dbhome, null);
                            LinearLayout sxcon = getScon(mxcon);

                            if( feded.has("tocoPerm") ){ ctt(sxcon,  "", "ToCo Permission", feded.optString("tocoPerm"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("SRNum") ){ ctt(sxcon,  "", "SR Number", feded.optString("SRNum"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("SPNum") ){ ctt(sxcon,  "", "SP Number", feded.optString("SPNum"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("SONum") ){ ctt(sxcon,  "", "SO Number", feded.optString("SONum"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("mwE1Extension") ){ ctt(sxcon,  "", "MW E1 Extension", feded.optString("mwE1Extension"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("portA") ){ ctt(sxcon,  "", "Port A", feded.optString("portA"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("portB") ){ ctt(sxcon,  "", "Port B", feded.optString("portB"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("mplsGateway") ){ ctt(sxcon,  "", "MPLS Gateway", feded.optString("mplsGateway"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("bhRAProvisioned") ){ ctt(sxcon,  "", "BH RA Provisioned?", feded.optString("bhRAProvisioned"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("rMplsIPFiber") ){ ctt(sxcon,  "", "Rad MPLS IP Fiber", feded.optString("rMplsIPFiber"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("rBTSEndIP") ){ ctt(sxcon,  "", "Rad BTS End IP", feded.optString("rBTSEndIP"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("switchIPMpls") ){ ctt(sxcon,  "", "Switch IP Mpls", feded.optString("switchIPMpls"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("radioCPEID") ){ ctt(sxcon,  "", "Radio CPE ID", feded.optString("radioCPEID"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("btsSwitchIP") ){ ctt(sxcon,  "", "BTS Switch IP", feded.optString("btsSwitchIP"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("LocaE1Details") ){ ctt(sxcon,  "", "Loc A E1 Details", feded.optString("LocaE1Details"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("custRAProvStatus") ){ ctt(sxcon,  "", "Customer RA Provisioned Status", feded.optString("custRAProvStatus"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("managementVlan") ){ ctt(sxcon,  "", "Management VLAN", feded.optString("managementVlan"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("customerWANIP") ){ ctt(sxcon,  "", "Customer WAN IP", feded.optString("customerWANIP"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("customerVLAN") ){ ctt(sxcon,  "", "Customer VLAN", feded.optString("customerVLAN"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("locatorIDNum") ){ ctt(sxcon,  "", "Locator ID Number", feded.optString("locatorIDNum"), true, null, null, R.drawable.dbbookmark, 1); }
                        }   // fcdi

                        if (data.has("cpInp")) {
                            feded = data.getJSONObject("cpInp");
                            final LinearLayout mxcon = getCon(R.id.inpcon);
                            ctt(mxcon, "", "Circle Planner Inputs", "", true, null, null, R.drawable.dbhome, null);
                            LinearLayout sxcon = getScon(mxcon);

                            if( feded.has("feasibility") ){ ctt(sxcon,  "", "P2P/P2MP", feded.optString("feasibility"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("btsAddress") ){ ctt(sxcon,  "", "BTS Addresss", feded.optString("btsAddress"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("btsAzimuth") ){ ctt(sxcon,  "", "BTS Azimuth (deg)", feded.optString("btsAzimuth"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("btsCableReq") ){ ctt(sxcon,  "", "BTS Cable Length (m)", feded.optString("btsCableReq"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("btsNumSectors") ){ ctt(sxcon,  "", "BTS Sectors", feded.optString("btsNumSectors"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("reqAntennaHt") ){ ctt(sxcon,  "", "Antenna Height (m)", feded.optString("reqAntennaHt"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("cableLength") ){ ctt(sxcon,  "", "Customer Cable Length (m)", feded.optString("cableLength"), true, null, null, R.drawable.dbbookmark, 1); }
                            if( feded.has("cpRemarks") ){ ctt(sxcon,  "", "Planning Remarks", feded.optString("cpRemarks"), true, null, null, R.drawable.dbbookmark, 1); }


                            // rfty is shown with "-" under its own key rather than with the value
                            // from feded, unlike the rows above it.
                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // cpInp

                        final LinearLayout xmcon = getCon(R.id.inpcon);
                        ctt(xmcon, "", "BTS", "", true, null, null, R.drawable.dbhome, null);
                        LinearLayout xscon = getScon(xmcon);

                        cte(xscon, "btsAzimuth", "BTS Azimuth", "", true, "num0-360", R.drawable.dbbookmark);
                        cte(xscon, "btsSectorHeight", "BTS Sector Height (m)", "", true, "num0-10000", R.drawable.dbbookmark);

                        ctt(xscon, "btsSector", "BTS Sector", "", true, new JSONArray("[\"Existing\",\"New\"]") , new Callable(){public Object call() throws Exception {
                            data.put("btsSector", G.onDialogListCBData);
                            return null; }}, R.drawable.dytype, 1);

                        ctt(xscon, "btsMake", "BTS  Make", "", true, new JSONArray("[\"Radwin\",\"Cambium\",\"Maksat\"]") , new Callable(){public Object call() throws Exception {
                            data.put("btsMake", G.onDialogListCBData);
                            return null; }}, R.drawable.dytype, 1);

                        cte(xscon, "btsCableLength", "BTS Cable Length (m)", "", true, "num0-10000", R.drawable.dbbookmark);

                        if (data.has("cpe")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "CPE", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("cpe");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("icode") ){ ctt(sxcon,  "icode", "Item Code", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ibr") ){ ctt(sxcon,  "ibr", "Item Brife", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("desc") ){ ctt(sxcon,  "desc", "Description", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sectm") ){ ctt(sxcon,  "sectm", "Sector Make", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ensect") ){ ctt(sxcon,  "ensect", "Existing/New Sector", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // cpe

                        if (data.has("cable")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "Cable", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("cable");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("icode") ){ ctt(sxcon,  "icode", "Item Code", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("desc") ){ ctt(sxcon,  "desc", "Description", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sectm") ){ ctt(sxcon,  "sectm", "Sector Make", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("bwtr") ){ ctt(sxcon,  "bwtr", "Bandwidth Required", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ensect") ){ ctt(sxcon,  "ensect", "Existing/New Sector", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // cable

                        if (data.has("acpoe")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "AC POE", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("acpoe");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("icode") ){ ctt(sxcon,  "icode", "Item Code", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ibr") ){ ctt(sxcon,  "ibr", "Item Brife", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("desc") ){ ctt(sxcon,  "desc", "Description", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sectm") ){ ctt(sxcon,  "sectm", "Sector Make", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("bwtr") ){ ctt(sxcon,  "bwtr", "Bandwidth Required", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ensect") ){ ctt(sxcon,  "ensect", "Existing/New Sector", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // acpoe

                        if (data.has("dcpoe")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "DC POE", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("dcpoe");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("icode") ){ ctt(sxcon,  "icode", "Item Code", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ibr") ){ ctt(sxcon,  "ibr", "Item Brife", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("desc") ){ ctt(sxcon,  "desc", "Description", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sectm") ){ ctt(sxcon,  "sectm", "Sector Make", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("bwtr") ){ ctt(sxcon,  "bwtr", "Bandwidth Required", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ensect") ){ ctt(sxcon,  "ensect", "Existing/New Sector", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // dcpoe

                        if (data.has("sector")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "Sector", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("sector");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("icode") ){ ctt(sxcon,  "icode", "Item Code", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ibr") ){ ctt(sxcon,  "ibr", "Item Brife", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("desc") ){ ctt(sxcon,  "desc", "Description", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sectm") ){ ctt(sxcon,  "sectm", "Sector Make", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("bwtr") ){ ctt(sxcon,  "bwtr", "Bandwidth Required", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ensect") ){ ctt(sxcon,  "ensect", "Existing/New Sector", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // sector

                        if (data.has("misc")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "Miscellaneous", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("misc");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sectm") ){ ctt(sxcon,  "sectm", "Sector Make", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("bwtr") ){ ctt(sxcon,  "bwtr", "Bandwidth Required", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ensect") ){ ctt(sxcon,  "ensect", "Existing/New Sector", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // misc

                        if (data.has("installationKit")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "Installation Kit", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("installationKit");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("rfty") ){ ctt(sxcon,  "rfty", "RF Type", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("icode") ){ ctt(sxcon,  "icode", "Item Code", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("desc") ){ ctt(sxcon,  "desc", "Description", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sectm") ){ ctt(sxcon,  "sectm", "Sector Make", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("bwtr") ){ ctt(sxcon,  "bwtr", "Bandwidth Required", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("ensect") ){ ctt(sxcon,  "ensect", "Existing/New Sector", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // installationKit

                        if (data.has("coordinatorInput")) {
                            final LinearLayout xscon1 = getCon(R.id.inpcon);
                            ctt(xscon1, "", "Installation Kit", "", true, null, null, R.drawable.dbhome, null);
                            feded = data.getJSONObject("coordinatorInput");
                            LinearLayout sxcon = getScon(xscon1);

                            if( feded.has("tocop") ){ ctt(sxcon,  "tocop", "TOCO Permission", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("srnum") ){ ctt(sxcon,  "srnum", "SR Number", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("spnum") ){ ctt(sxcon,  "spnum", "SP Number", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("sonum") ){ ctt(sxcon,  "sonum", "SO Number", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("crapst") ){ ctt(sxcon,  "crapst", "Customer RA Provision Status", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("mvlan") ){ ctt(sxcon,  "mvlan", "Management VLAN", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("cwanip") ){ ctt(sxcon,  "cwanip", "Customer WAN IP", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("cvlan") ){ ctt(sxcon,  "cvlan", "Customer VLAN", "-", true, null, null, R.drawable.dbbookmark, null); }
                            if( feded.has("lidnum") ){ ctt(sxcon,  "lidnum", "Locator ID Number", "-", true, null, null, R.drawable.dbbookmark, null); }
                        }   // coordinatorInput


                        ctt(con, "pingSnapShotAttached", "Ping Snapshot Attached", "", true, new JSONArray("[\"Yes\",\"No\"]") , null, R.drawable.dbbolt, 1);
                        cte(con, "customerName", "Customer Name", "", true, "str3-300", R.drawable.dbbookmark);
                        cte(con, "customerContact", "Contact", "", true, "phone10d", R.drawable.dbbookmark);
                        cte(con, "signalStrengthUplink", "RSSI/RSRP Signal Strength Uplink", "", true, "iwan0-100", R.drawable.dbbookmark);
                        cte(con, "signalStrengthDownlink", "RSSI/RSRP Signal Strength Downlink", "", true, "iwan0-100", R.drawable.dbbookmark);

                        RelativeLayout efrlt = ctt(con, "esrdt", "Expected Site Readiness date/Resolution Date", "Tap to edit", true, null, null, R.drawable.dgbolt, null);
                        efrlt.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                            hideKeyboard();
                            // G.onDialogNegativeCB and G.onDialogPositiveCB are static fields of
                            // G, assigned on every tap just before showDialog. Whichever row last
                            // assigned them receives the answer. The negative callback stores the
                            // current time directly, so it never goes through the range check that
                            // only the picker callback applies.
                            G.onDialogNegativeCB = new Callable<JSONObject>(){public JSONObject call() throws Exception {
                                    data.put("esrdt", df.format(new Date()));
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) gi(d0.idMap.get("esrdt"))).setText(Html.fromHtml("<b>Expected Site Readiness date/Resolution Date: </b>" + sdf.format(new Date())));
                                return null; }
                            };
                            G.onDialogPositiveCB = new Callable<JSONObject>() { public JSONObject call() throws Exception {
                                // The upper bound 1000*60*60*24*15 is 1,296,000,000 ms, which
                                // still fits in an int (max 2,147,483,647). A window of 25 days
                                // (2,160,000,000) or more would overflow int arithmetic, so
                                // widening it needs a long literal such as 1000L.
                                G.selDateCB = new Callable(){public Object call() throws Exception {
                                    // the chosen date must lie between one minute and 15 days from now
                                    if(d0.calendar.getTime().getTime() < (new Date()).getTime() + (1000*60)){
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddatemsg, R.string.close, null); return null;
                                    }else if(d0.calendar.getTime().getTime() > (new Date()).getTime() + (1000*60*60*24*15)){
                                        ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.invaliddate15msg, R.string.close, null); return null;
                                    }
                                    // data keeps the picked time in df's pattern, which includes
                                    // seconds, while the label leaves the seconds out. Anything
                                    // that reads esrdt back has to parse it with df's pattern.
                                    data.put("esrdt", df.format(d0.calendar.getTime()));
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                    ((TextView) gi(d0.idMap.get("esrdt"))).setText(Html.fromHtml("<b>Expected Site Readiness date/Resolution Date: </b>" + sdf.format(d0.calendar.getTime())));
                                    return null; }};
                                showDatePicker();
                                return null;
                            }};

                            ((Main) getActivity()).showDialog(R.string.selecttime, R.string.app27femtoInstallDt, R.string.selecttime, R.string.now);
                        }});



                        // instlst and saveprogress are emptied before they are rebuilt, so running
                        // this method again does not add duplicate rows to them.
                        gi(R.id.instlst).setVisibility(View.VISIBLE);
                        ((LinearLayout)gi(R.id.instlst)).removeAllViews();
                        ctt(getCon(R.id.instlst), "femst", "Installation Status", "Tap to select", true, new JSONArray("[\"RF installation in progress\",\"RF cabling in progress\",\"RF testing in progress\",\"RF completed, etc\",\"Router I&C Completed (If required)\",\"Customer Testing Completed\"]") , null, R.drawable.dbbookmark, null);

                        cte(getCon(R.id.instlst), "freq", "Frequency", "Tap to edit", true, "iwan0-100", R.drawable.dbbookmark);
                        cte(getCon(R.id.instlst), "chbwt", "Channel Bandwidth", "Tap to edit", true, "iwan0-99999999", R.drawable.dbbookmark);
                        RelativeLayout frl2 = ctt(getCon(R.id.instlst), "febcrsnum", "Router Serial Number", "Tap to scan", true, null, null, R.drawable.dycamera, null);
                        // The tag is the key, an underscore and the title, the same form the photo
                        // rows in this file use.
                        frl2.setTag("febcrsnum_Router Serial Number"); frl2.setOnClickListener(d0.barCodeClickListener);

                        gi(R.id.saveprogress).setVisibility(View.VISIBLE);
                        ((LinearLayout)gi(R.id.saveprogress)).removeAllViews();
                        final RelativeLayout frl3 = ctt(getCon(R.id.saveprogress), "", "Save Progress", "Tap to save", true, null, null, R.drawable.dgbolt, null);
                        frl3.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                            try {
                                // Copies only keys already present in data into r, always as
                                // strings. getString turns numbers into text, so a btsAzimuth of
                                // 45 reaches r as "45".
                                String[] cb = new String[]{"btsAzimuth", "btsSectorHeight", "btsSector", "btsMake", "btsCableLength", "femst", "freq", "chbwt", "febcrsnum"};
                                for(int i=0; i<cb.length; i++) if(data.has(cb[i]))r.put(cb[i], data.getString(cb[i]));
                                String[] pics = new String[]{"feecpic", "fepcpic", "felpic", "feirpic"};
                                for(int i=0; i<cb.length; i++) if(d0.photoHash.containsKey(cb[i]))d0.saveIndividualPhotos(cb[i], 30+i+1);
                                r.put("action", "saveProgress");
                                isWaitingLocation = true; saveApp20();
                            } catch (Exception e) { e.printStackTrace(); } }});

                    }catch (JSONException e) {
                        e.printStackTrace();
                    }


                }


                if (bin.equals("Infra")) {
                    final LinearLayout con = (LinearLayout) gi(R.id.inpcon);
                    con.setVisibility(View.VISIBLE);
                    // This branch empties inpcon before adding rows, so only its own fields remain
                    // there.
                    if (con.getChildCount() > 0) con.removeAllViews();


                    // As in Install, fb is used below without a null check, so data must hold
                    // finalBTSDetails.
                    JSONObject fb = null;
                    try {
                        fb = data.getJSONObject("finalBTSDetails");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    final LinearLayout mcon = getCon(R.id.inpcon);
                    ctt(mcon, "", "Finalised BTS", "", true, null, null, R.drawable.dbhome, null);
                    LinearLayout scon = getScon(mcon);


                    if( fb.has("btsId") ){ ctt(scon,  "", "Finalised BTS ID", fb.optString("btsId"), true, null, null, R.drawable.dbbookmark, 1); }
                    if( fb.has("antennaHeight") ){ ctt(scon,  "", "Pole Tower Height (m) at customer end", fb.optString("antennaHeight"), true, null, null, R.drawable.dbbookmark, 1); }
                    if( fb.has("btstype") ){ ctt(scon,  "", "Site Type", fb.optString("btstype"), true, null, null, R.drawable.dbbookmark, 1); }
                    if( fb.has("btsAntennaMake") ){ ctt(scon,  "", "BTS Antenna Make", fb.optString("btsAntennaMake"), true, null, null, R.drawable.dbbookmark, 1); }
                    if( fb.has("BHRANumber") ){ ctt(scon,  "", "BH RA Number", fb.optString("BHRANumber"), true, null, null, R.drawable.dbbookmark, 1); }
                    if( fb.has("buidlingHeight") ){ ctt(scon,  "", "Building Height", fb.optString("buidlingHeight"), true, null, null, R.drawable.dbbookmark, 1); }
                    if( fb.has("poleTowerHeight") ){ ctt(scon,  "", "Pole Tower Height", fb.optString("poleTowerHeight"), true, null, null, R.drawable.dbbookmark, 1); }

                    try {
                        ctt(con, "materialDispatched","Material Dispatched", "", true, new JSONArray("[\"Yes\",\"No\"]") , null, R.drawable.dbbolt, 1);
                        ctt(con, "materialReceived","Material Received", "", true, new JSONArray("[\"Yes\",\"No\"]") , null, R.drawable.dbbolt, 1);
                        ctt(con, "foundationComplete","Foundation Complete", "", true, new JSONArray("[\"Yes\",\"No\"]") , null, R.drawable.dbbolt, 1);
                        ctt(con, "infraComplete","Infra Complete", "", true, new JSONArray("[\"Yes\",\"No\"]") , null, R.drawable.dbbolt, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                if (bin.equals("Testing")) {
                    hideCameraItems();

                    sv(R.id.testcon, true, null);
                    final LinearLayout con = (LinearLayout) gi(R.id.testcon);
                    con.setVisibility(View.VISIBLE);
                    if (con.getChildCount() > 0) con.removeAllViews();

                    if(data.has("mapaDetails")){
                        JSONObject fed = data.getJSONObject("mapaDetails");

                        final LinearLayout mxcon = getCon(R.id.testcon);
                        ctt(mxcon, "", "MAPA Details", "", true, null, null, R.drawable.dbhome, null);
                        LinearLayout sxcon = getScon(mxcon);

                        if( fed.has("deploymentPartnerName") ){ ctt(sxcon,  "", "Deployment Partner Name", fed.optString("deploymentPartnerName"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("SONum") ){ ctt(sxcon,  "", "TOCO SO Number", fed.optString("SONum"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("SPNum") ){ ctt(sxcon,  "", "TOCO SP Number", fed.optString("SPNum"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("SRNum") ){ ctt(sxcon,  "", "TOCO SR Number", fed.optString("SRNum"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("btsIP") ){ ctt(sxcon,  "", "BTS IP", fed.optString("btsIP"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("cpeIP") ){ ctt(sxcon,  "", "CPE IP", fed.optString("cpeIP"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("bhCktId") ){ ctt(sxcon,  "", "Backhaul Circuit Id", fed.optString("bhCktId"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("frequency") ){ ctt(sxcon,  "", "Frequency", fed.optString("frequency"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("locaE1BTS") ){ ctt(sxcon,  "", "Local E1 Details- BTS", fed.optString("locaE1BTS"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("locaE1POP") ){ ctt(sxcon,  "", "Local E1 Details- POP", fed.optString("locaE1POP"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("mplsCKTID") ){ ctt(sxcon,  "", "MPLS Circuit Id", fed.optString("mplsCKTID"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("switchBTS") ){ ctt(sxcon,  "", "RICI/Switch IP- BTS", fed.optString("switchBTS"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("switchPOP") ){ ctt(sxcon,  "", "RICI/Switch IP- POP", fed.optString("switchPOP"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("BHRANumber") ){ ctt(sxcon,  "", "BH RA Number", fed.optString("BHRANumber"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("channelBandwidth") ){ ctt(sxcon,  "", "Channel Bandwidth", fed.optString("channelBandwidth"), true, null, null, R.drawable.dbbookmark, 1); }

                        if( fed.has("poleTowerHeight") ){ ctt(sxcon,  "", "Pole/Tower Height", fed.optString("poleTowerHeight"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("locatorIDNum") ){ ctt(sxcon,  "", "Locator Id Number", fed.optString("locatorIDNum"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("sectorCount") ){ ctt(sxcon,  "", "Sector Count", fed.optString("sectorCount"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("serviceType") ){ ctt(sxcon,  "", "Service Type", fed.optString("serviceType"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("customerVLAN") ){ ctt(sxcon,  "", "Customer VLAN", fed.optString("customerVLAN"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("customerWANIP") ){ ctt(sxcon,  "", "Customer WAN IP", fed.optString("customerWANIP"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("manageability") ){ ctt(sxcon,  "", "manageability", fed.optString("manageability"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("mplsPOPRouter") ){ ctt(sxcon,  "", "MPLS POP Router", fed.optString("mplsPOPRouter"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("poleTowerType") ){ ctt(sxcon,  "", "Pole Tower Type", fed.optString("poleTowerType"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("managementVlan") ){ ctt(sxcon,  "", "Management VLAN", fed.optString("managementVlan"), true, null, null, R.drawable.dbbookmark, 1); }
                        if( fed.has("mplsPOPNameLocationCode") ){ ctt(sxcon,  "", "MPLS POP Name Location Code", fed.optString("mplsPOPNameLocationCode"), true, null, null, R.drawable.dbbookmark, 1); }
                    }

                    LinearLayout con1 = getCon(R.id.testcon);
                    if(data.has("routerRequired"))cte(con1, "cpemm", "CPE make and model", "Tap to edit", true, null, R.drawable.dbbolt);
                    ctt(con1, "lanip", "LAN IP", "-", true, null, null, R.drawable.dbbolt, null);
                    ctt(con1, "wanip", "WAN IP", "-", true, null, null, R.drawable.dbbolt, null);
                    ctt(con1, "lip", "Loopback IP", "-", true, null, null, R.drawable.dbbolt, null);
                    ctt(con1, "bwt", "Bandwidth", "-", true, null, null, R.drawable.dbbolt, null);
                    ctt(con1, "rprot", "Routing Protocol", "-", true, null, null, R.drawable.dbbolt, null);
                    ctt(con1, "cn", "Customer Name", "-", true, null, null, R.drawable.dbbolt, null);
                    ctt(con1, "mob", "Customer Contact Details", "-", true, null, null, R.drawable.dbbolt, null);
                    final RelativeLayout rlcpef = ctt(con1, "rfcid", "RF Circuit ID", "-", true, null, null, R.drawable.dbbolt, null);
                    rlcpef.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { }});


                    String[] photoIds = new String[]{"ttrep", "ptrep", "ccperbc"};
                    String[] photoTitles = new String[]{"Throughput test report", "Ping test report", "Capture CPE Router Barcode"};

                    // The default set has three photos. "nld" adds a BERT report and "mpls" adds a
                    // spoke-to-hub ping report. If both keys are present, the mpls set wins
                    // because it is assigned last. The barcode capture is always the last entry.
                    if (data.has("nld")) {
                        photoIds = new String[]{"ttrep", "ptrep", "bertrep", "ccperbc"};
                        photoTitles = new String[]{"Throughput test report", "Ping test report", "BERT report(for clear channel)", "Capture CPE Router Barcode"};
                    }
                    if (data.has("mpls")) {
                        photoIds = new String[]{"ttrep", "ptrep", "ptrslhl", "ccperbc"};
                        photoTitles = new String[]{"Throughput test report", "Ping test report", "Ping test report from Spoke location to Hub location", "Capture CPE Router Barcode"};
                    }

                    for(int i=0; i<photoIds.length; i++){
                        final RelativeLayout rlcpep = ctt(con1, photoIds[i],photoTitles[i], "Tap to capture", true, null, null, R.drawable.dbbolt, null);
                        rlcpep.setTag(photoIds[i]+"_"+photoTitles[i]); rlcpep.setOnClickListener(d0.individualPhotoClickListener);
                    }


                }


                if (bin.equals("Deply")) {
                    hideCameraItems();

                    // With "sbts" present, the BTS survey is built; without it, the customer-site
                    // survey. In the BTS case data must also hold an "sbtso" object, which
                    // getJSONObject reads below.
                    if(data.has("sbts")){
                        RelativeLayout btsi = ctt((LinearLayout)gi(R.id.cpeinfo), G.randomStr(10), "BTS- "+data.getString("sbts")," ", true, null, null, R.drawable.dghome, null); btsi.setOnClickListener(hideUnhideListener);

                        final LinearLayout con = getCon(R.id.cpeinfo);

                        JSONObject btso = data.getJSONObject("sbtso");
                        // Copies every key of sbtso into data except outcome, cpept and
                        // btsP2PType. Those three keep the values data already had, and the replay
                        // below feeds those values back into their callables. For any other key
                        // present in both objects, the sbtso value wins.
                        for(Iterator<String> ikeys = btso.keys(); ikeys.hasNext();){
                            String key = ikeys.next();
                            if(!key.equals("outcome") && !key.equals("cpept") && !key.equals("btsP2PType")) data.put(key, btso.get(key));
                        }

                        ctt(con, "sbts", "BTS ID", btso.optString("btsId"), true, null, null, R.drawable.dbbookmark, 1);
                        ctt(con, "btstype", "BTS Type", btso.optString("btstype"), true, null, null, R.drawable.dbbookmark, 1);

                        // optString returns "" for a missing coordinate, so a BTS without
                        // coordinates shows just "/".
                        ctt(con, "btll", "Lat/Lng", btso.optString("btslat")+"/"+btso.optString("btslng"), true, null, null, R.drawable.dbbookmark, 1);
                        ctt(con, "btsahd", "Aerial Hop Distance (m)", btso.optString("btsahd"), true, null, null, R.drawable.dbbookmark, 1);
                        ctt(con, "btsang", "BTS Angel", btso.optString("btsang"), true, null, null, R.drawable.dbbookmark, 1);
                        ctt(con, "btsad", "Base Station Address", btso.optString("btsad"), true, null, null, R.drawable.dbbookmark, 1);


                        // The callable tests G.onDialogListCBIndex, and the replay below maps
                        // "Complete" to 0, so "Complete" must stay first in this list.
                        ctt(con, "outcome","Outcome", "", true, new JSONArray("[\"Complete\",\"Visit Not Required\"]"), new Callable(){public Object call() throws Exception {
                            data.put("outcome", G.onDialogListCBData);
                            // Every key that the Complete branch and its nested choices create is
                            // listed here, and this call comes before any of them is built again.
                            // "Visit Not Required" only makes this call and adds nothing.
                            removeReduntantFields(new String[]{"btsP2PType", "p2pen", "numsc", "cpept", "cpeptw", "lspp", "btspl", "btsam", "isn", "isais", "losis", "losc", "iz", "ahg", "bh", "btsaa", "btscr", "olos","hlos", "rm", "deg1", "deg2", "deg3", "deg4", "deg5", "deg6", "deg7", "deg8", "abtsbh", "abtsth", "btsmty", "rfty", "intf"});

                            if (G.onDialogListCBIndex == 0) {

                                cte(getCon(R.id.cpeinfo), "ahg", "Antenna Height (m) from Ground", "", true, "num3-1000", R.drawable.dytype);
                                cte(getCon(R.id.cpeinfo), "bh", "Building Height (m)", "", true, "num3-1000", R.drawable.dytype);
                                cte(getCon(R.id.cpeinfo), "btsaa", "BTS Antenna Azimuth", "", true, "num0-360", R.drawable.dytype);
                                cte(getCon(R.id.cpeinfo), "btscr", "BTS Cable Requirement ", "", true, "num3-1000", R.drawable.dytype);
                                ctt(getCon(R.id.cpeinfo), "lspp", "Link serving - nos.", "", true, new JSONArray("[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"NA\"]"), null, R.drawable.dytype, 1);
                                ctt(getCon(R.id.cpeinfo), "btspl", "BTS Placement", "", true, new JSONArray("[\"Indoor\",\"Outdoor\"]"), null, R.drawable.dytype, 1);
                                ctt(getCon(R.id.cpeinfo), "btsam", "BTS Antenna Make", "", true, new JSONArray("[\"Radwin\",\"Cambium\",\"Maksat\"]"), null, R.drawable.dytype, 1);
                                ctt(getCon(R.id.cpeinfo), "isn", "Infra site name", "", true, new JSONArray("[\"Indus\",\"Infratel\",\"BCL\"]"), null, R.drawable.dytype, 1);
                                ctt(getCon(R.id.cpeinfo), "isais", "INFRA site having access issue ", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                                ctt(getCon(R.id.cpeinfo), "losis", "LOS issue", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                                ctt(getCon(R.id.cpeinfo), "intf", "Interference", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                                cte(getCon(R.id.cpeinfo), "olos", "Average obstruction object in LOS", "", true, "str3-1000", R.drawable.dytype);
                                cte(getCon(R.id.cpeinfo), "hlos", "Average obstruction height in LOS (m)", "", true, "num3-1000", R.drawable.dytype);
                                ctt(getCon(R.id.cpeinfo), "losc", "Is CLEAR Line of Sight Available", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                                cte(getCon(R.id.cpeinfo), "rm", "Remarks", "", true, "str3-10000", R.drawable.dytype);


                                ctt(getCon(R.id.cpeinfo), "btsP2PType", "P2P/P2MP", "", true, new JSONArray("[\"P2P\",\"P2MP\"]") , new Callable(){public Object call() throws Exception {
                                    data.put("btsP2PType", G.onDialogListCBData);
                                    // Changing P2P/P2MP first passes p2pen, numsc and all eight
                                    // degree keys to removeReduntantFields. Only index 1 (P2MP)
                                    // then asks whether the base station is existing or new.
                                    removeReduntantFields(new String[]{"p2pen", "numsc", "deg1", "deg2", "deg3", "deg4", "deg5", "deg6", "deg7", "deg8"});
                                    if (G.onDialogListCBIndex == 1){
                                        ctt(getCon(R.id.cpeinfo), "p2pen", "Is P2MP Base station existing or new", "", true, new JSONArray("[\"Existing\",\"New\"]") , new Callable(){public Object call() throws Exception {
                                            removeReduntantFields(new String[]{"numsc", "deg1", "deg2", "deg3", "deg4", "deg5", "deg6", "deg7", "deg8"});
                                            data.put("p2pen", G.onDialogListCBData);
                                            if (G.onDialogListCBIndex == 0){

                                                ctt(getCon(R.id.cpeinfo), "numsc", "No. of existing Sector's", "", true, new JSONArray("[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\"]") , new Callable(){public Object call() throws Exception {
                                                    data.put("numsc", G.onDialogListCBData);
                                                    // All eight degree keys are listed, not just those
                                                    // up to the new count, so going from 5 sectors to 3
                                                    // also covers deg4 and deg5. deg1 to degN are then
                                                    // created, with N parsed from the picked label. The
                                                    // list holds only "1" to "8", so Integer.valueOf
                                                    // always gets a digit.
                                                    removeReduntantFields(new String[]{"deg1", "deg2", "deg3", "deg4", "deg5", "deg6", "deg7", "deg8"});
                                                    for(int i=0; i<Integer.valueOf(G.onDialogListCBData); i++) cte(getCon(R.id.cpeinfo), "deg"+(i+1), "Degree of Sector- "+(i+1), "", true, "num0-360", R.drawable.dytype);
                                                    return null; }}, R.drawable.dytype, 1);

                                            } return null; }}, R.drawable.dytype, 1);
                                    } return null; }}, R.drawable.dgbox, 1);


                                ctt(getCon(R.id.cpeinfo), "cpept", "CPE Pole Tower(m)", "", true, new JSONArray("[\"Colo\",\"Existing\",\"1\",\"1.5\",\"2\",\"3\",\"6\",\"9\",\"12\",\"15\",\"18\",\"21\",\"24\",\"27\",\"30\"]") , new Callable(){public Object call() throws Exception {
                                    removeReduntantFields(new String[]{"cpeptw"});
                                    data.put("cpept", G.onDialogListCBData);
                                    // Maps the chosen height label to a weight label. "9" gives
                                    // "145 KG", "27" and "30" both give "655 KG", and "1" gives
                                    // "10 KG". Labels with no branch, such as "Colo", "Existing"
                                    // and "2", get "NA". cpeptw goes to removeReduntantFields
                                    // first, so a new pick replaces the old weight.
                                    data.put("cpeptw", G.onDialogListCBData.equals("9")?"145 KG":G.onDialogListCBData.equals("12")?"170 KG":G.onDialogListCBData.equals("15")?"200 KG":G.onDialogListCBData.equals("18")?"240 KG":G.onDialogListCBData.equals("21")?"365 KG":G.onDialogListCBData.equals("24")?"455 KG":G.onDialogListCBData.equals("27")||G.onDialogListCBData.equals("30")?"655 KG":G.onDialogListCBData.equals("1")?"10 KG":G.onDialogListCBData.equals("1.5")?"15 KG":G.onDialogListCBData.equals("3")?"30 KG":G.onDialogListCBData.equals("6")?"60 KG":G.onDialogListCBData.equals("L-Clamp")?"5 KG":"NA" );
                                    ctt(getCon(R.id.cpeinfo), "cpeptw", "Pole Tower Weight", "", true, null, null, R.drawable.dbbookmark, 1);
                                    return null; }}, R.drawable.dytype, null);


                                cte(getCon(R.id.cpeinfo), "abtsbh", "BTS building height(m)", "Tap to edit", true, "numo-0-9999999", R.drawable.dytype);
                                cte(getCon(R.id.cpeinfo), "abtsth", "BTS Tower height(m)", "Tap to edit", true, "numo-0-9999999", R.drawable.dytype);
                                ctt(getCon(R.id.cpeinfo), "btsmty", "BTS Media type", "Tap to select", true, new JSONArray("[\"Fiberized\",\"Microwave\",\"Other\"]") , null, R.drawable.dytype, null);
                                ctt(getCon(R.id.cpeinfo), "rfty", "RF Type", "Tap to select", true, new JSONArray("[\"P2P\",\"P2MP - New\",\"P2MP - Existing\"]") , null, R.drawable.dytype, null);

                            } return null; }}, R.drawable.dbbill, 1);


                        // Replays the saved choices by setting G.onDialogListCBData and
                        // G.onDialogListCBIndex the way a pick would, then calling the stored
                        // callable. The cpept and btsP2PType entries are created only inside the
                        // outcome callable, and p2pen only inside the btsP2PType callable, so
                        // these calls must stay in this order. The containsKey checks skip any
                        // step whose callable is not in d0.callables. The index comes from the
                        // text: "Complete" gives 0 and anything else gives 1.
                        if(data.has("outcome") && d0.callables.containsKey("outcome")){
                            G.onDialogListCBData = data.getString("outcome");
                            G.onDialogListCBIndex = data.getString("outcome").equals("Complete")?0:1;
                            d0.callables.get("outcome").call();
                        }
                        // The cpept callable reads only G.onDialogListCBData, so no index is set
                        // before calling it.
                        if(data.has("cpept") && d0.callables.containsKey("cpept")){G.onDialogListCBData = data.getString("cpept"); d0.callables.get("cpept").call();}
                        // "P2P" maps to 0 and any other stored value maps to 1, which matches the
                        // order of the P2P/P2MP list. p2pen is replayed only inside this block
                        // because its entry exists only after the btsP2PType callable has run with
                        // index 1.
                        if(data.has("btsP2PType") && d0.callables.containsKey("btsP2PType")){
                            G.onDialogListCBData = data.getString("btsP2PType");
                            G.onDialogListCBIndex = data.getString("btsP2PType").equals("P2P")?0:1;
                            d0.callables.get("btsP2PType").call();
                            if(data.has("p2pen") && d0.callables.containsKey("p2pen")){
                                G.onDialogListCBData = data.getString("p2pen");
                                G.onDialogListCBIndex = data.getString("p2pen").equals("Existing")?0:1;
                                d0.callables.get("p2pen").call();
                            }
                        }


                        // Photo keys are prefixed with the sbts value, so each BTS keeps its own
                        // photos; for example, sbts "B12" gives "B12btscpe". The save handler
                        // below rebuilds the same three keys, so both lists must stay in step.
                        String[] photoIds = new String[]{data.getString("sbts")+"btscpe", data.getString("sbts")+"lant", data.getString("sbts")+"sph"}, photoTitles = new String[]{"BTS to CPE ", "Photo for location of antenna to be installed", "Shelter photograph"};
                        sv(R.id.cpeph, true, null);
                        RelativeLayout rlcph = ctt((LinearLayout)gi(R.id.cpeph), G.randomStr(10), "BTS Photos", " ", true, null, null, R.drawable.dgcamera, null); rlcph.setOnClickListener(hideUnhideListener);

                        LinearLayout mcon = getCon(R.id.cpeph);
                        mcon.setVisibility(View.GONE);

                        for(int i=0; i<photoIds.length; i++){ RelativeLayout rlcpep = ctt(mcon, photoIds[i],photoTitles[i], "", true, null, null, R.drawable.dbcamera, 1); rlcpep.setTag(photoIds[i]+"_"+photoTitles[i]); rlcpep.setOnClickListener(d0.individualPhotoClickListener); }

                        gi(R.id.saveprogress).setVisibility(View.GONE);
                        final RelativeLayout frl3 = ctt(getCon(R.id.saveprogress), "", "Save Progress", "Tap to save", true, null, null, R.drawable.dgbolt, null);
                        frl3.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                            try {
                                // btsP2PType, p2pen and numsc are already in cb, and the checks
                                // below put them again. numsc is then stored as an int, replacing
                                // the string the loop put.
                                String[] cb = new String[]{"ahg", "bh", "btsaa", "btscr", "lspp", "btspl", "btsam", "isn", "isais", "losis", "intf", "olos", "hlos", "losc", "rm", "btsP2PType", "cpept", "abtsbh", "abtsth", "btsmty", "rfty", "p2pen", "numsc"};
                                for(int i=0; i<cb.length; i++) if(data.has(cb[i]))r.put(cb[i], data.getString(cb[i]));
                                if(data.has("btsP2PType"))r.put("btsP2PType", data.getString("btsP2PType"));
                                // Degree values go into r only for a P2MP link on an existing base
                                // station, and only deg1 to degN for the saved count. For example,
                                // numsc "3" sends deg1, deg2 and deg3 even if deg4 is still in
                                // data. getInt parses a numeric string, so "3" works, but a
                                // non-numeric numsc throws and the catch ends the save.
                                if(r.has("btsP2PType") && r.getString("btsP2PType").equals("P2MP")){
                                    if(data.has("p2pen"))r.put("p2pen", data.getString("p2pen"));
                                    if(r.has("p2pen") && r.getString("p2pen").equals("Existing") && data.has("numsc")){
                                        r.put("numsc", data.getInt("numsc"));
                                        for(int k=0; k<r.getInt("numsc"); k++) if(data.has("deg"+(k+1)))r.put("deg"+(k+1), data.getString("deg"+(k+1)));
                                    }
                                }
                                String[] pics = new String[]{data.getString("sbts")+"btscpe", data.getString("sbts")+"lant", data.getString("sbts")+"sph"};
                                // BTS photos are saved with slots 1 to 3 in list order. The
                                // customer-site photos below use 31 and up.
                                for(int i=0; i<pics.length; i++) if(d0.photoHash.containsKey(pics[i]))d0.saveIndividualPhotos(pics[i], i+1);
                                // Only this handler puts isBTS into r; the customer-site and
                                // Install handlers do not.
                                r.put("isBTS", 1); r.put("action", "saveProgress");
                                isWaitingLocation = true; saveApp20();
                            } catch (Exception e) { e.printStackTrace(); } }});

                    }else {

                        RelativeLayout rlcpe = ctt((LinearLayout)gi(R.id.cpeinfo), G.randomStr(10), "Customer Site information"," ", true, null, null, R.drawable.dghome, null); rlcpe.setOnClickListener(hideUnhideListener);

                        final LinearLayout con = getCon(R.id.cpeinfo);
                        con.setVisibility(View.GONE);

                        // CPE Info
                        cte(con, "bht", "Building Height (m)", "", true, "num3-100000", R.drawable.dytype);
                        ctt(con, "rtta", "Accessibility to terrace", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                        cte(con, "cl", "Cable length from IDU to ODU (m)", "", true, "num1-100000", R.drawable.dytype);
                        cte(con, "dair", "Distance from airport (km)", "", true, "num1-100000", R.drawable.dytype);
                        ctt(con, "uips", "Un-interrupted power supply", "", true, new JSONArray("[\"Available\",\"Not available\"]"), null, R.drawable.dytype, 1);
                        ctt(con, "iop", "IDU-ODU cable entry", "", true, new JSONArray("[\"Available\",\"Not available\"]"), null, R.drawable.dytype, 1);
                        cte(con, "ev", "Earthing voltage (V)", "", true, "num1-100000", R.drawable.dytype);
                        // The callable runs only after a pick, and by then depp, added just below,
                        // is in idMap. Depending on d0.cind, it calls sv with true or false on
                        // depp's parent.
                        ctt(con, "sep", "Separate Earthing Pit for Pole/Mast", "", true, new JSONArray("[\"Available\",\"Not available\"]"), new Callable(){public Object call() throws Exception {
                            data.put("sep", G.onDialogListCBData);
                            if (d0.cind == 0) {
                                sv(0, true, (RelativeLayout)gi(d0.idMap.get("depp")).getParent());
                            } else {
                                sv(0, false, (RelativeLayout)gi(d0.idMap.get("depp")).getParent());
                            } return null; }}, R.drawable.dytype, 1);
                        cte(con, "depp", "Distance b/w Earthing Pit and Pole/Mast (m)", "", true, "num1-1000", R.drawable.dytype);
                        // depp starts with sv false; only the sep callable calls sv with true for
                        // it.
                        sv(0, false, (RelativeLayout)gi(d0.idMap.get("depp")).getParent());
                        cte(con, "depo", "Distance b/w Earthing strip and ODU", "", true, "num1-100000", R.drawable.dytype);
                        cte(con, "pmt", "Person met", "", true, "str3-1000", R.drawable.dytype);
                        cte(con, "pmc", "Person met contact", "", true, "phone10d", R.drawable.dytype);
                        ctt(con, "lspp", "Link serving - nos. (If P2P/P2MP)", "", true, new JSONArray("[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"NA\"]"), null, R.drawable.dytype, 1);
                        ctt(con, "ipa", "Installation permission available", "", true, new JSONArray("[\"Yes\",\"No\"]"), new Callable(){public Object call() throws Exception {
                            data.put("ipa", G.onDialogListCBData);
                            return null; }}, R.drawable.dytype, 1);
                        cte(con, "cpc", "Customer Pincode", "", true, "num100000-999999", R.drawable.dytype);
                        ctt(con, "ptr", "Pole/Tower/Mast Type Req at Customer Premises", "", true, new JSONArray("[\"GBT\", \"RTT\",\"Wall Mount\",\"RTP\",\"L Clamp\",\"Existing\",\"Colo\", \"NA\"]") , null, R.drawable.dytype, 1);
                        ctt(con, "iz", "Interference Zone", "", true, new JSONArray("[\"Yes\",\"No\"]"), null, R.drawable.dytype, 1);
                        // When d0.cind is 0 the date picker opens, and the time must be at least
                        // one minute (60,000 ms) ahead. Unlike esrdt, there is no upper limit. The
                        // picked time only goes into whrt's label; this callable puts nothing for
                        // it in data.
                        ctt(con, "whr", "Working hour restriction", "", true, new JSONArray("[\"YES\",\"NO\"]"), new Callable(){public Object call() throws Exception {
                            data.put("whr", G.onDialogListCBData);
                            if (d0.cind == 0) {
                            G.selDateCB = new Callable(){public Object call() throws Exception {
                                if(d0.calendar.getTime().getTime() < (new Date()).getTime() + (1000*60)){
                                    ((Main) getActivity()).showDialog(R.string.invaliddate, R.string.a17invaliddt1, R.string.close, null);
                                    return null;
                                }
                                sv(0, true, (RelativeLayout)gi(d0.idMap.get("whrt")).getParent());
                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
                                ((TextView)gi(d0.idMap.get("whrt"))).setText(Html.fromHtml("<b>Working hour restriction Time: </b>" + sdf.format(d0.calendar.getTime())));
                                return null; }};
                                showDatePicker();
                            } else {
                                sv(0, false, (RelativeLayout)gi(d0.idMap.get("whrt")).getParent());
                            } return null; }}, R.drawable.dytype, 1);

                        // whrt only shows text. It starts with sv false until the whr callable
                        // accepts a time.
                        ctt(con, "whrt", "Working hour restriction Time", "", true, null, null, R.drawable.dbbookmark, 1);
                        sv(0, false, (RelativeLayout)gi(d0.idMap.get("whrt")).getParent());


                        String[] photoIds = new String[]{"prtt", "pgbt", "cb", "cbts", "rmp", "ups", "tpl", "ei"};
                        String[] photoTitles = new String[]{"Proposed pole/Tower location 1(RTT)", "Proposed pole/tower location 2(GBT)", "Customer building", "CPE to BTS customer server room", "Earthing voltage multimeter photo", "UPS photo used for RF equipment", "Any existing/thirdparty link", "Existing Infra"};

                        sv(R.id.cpeph, true, null);
                        RelativeLayout rlcph = ctt((LinearLayout)gi(R.id.cpeph), G.randomStr(10), "CPE Photos"," ", true, null, null, R.drawable.dgcamera, null); rlcph.setOnClickListener(hideUnhideListener);

                        LinearLayout mcon = getCon(R.id.cpeph);
                        mcon.setVisibility(View.GONE);

                        for(int i=0; i<photoIds.length; i++){
                            RelativeLayout rlcpep = ctt(mcon, photoIds[i],photoTitles[i], "", true, null, null, R.drawable.dbcamera, 1);
                            rlcpep.setTag(photoIds[i]+"_"+photoTitles[i]); rlcpep.setOnClickListener(d0.individualPhotoClickListener);
                        }


                        // Each panorama key is the start angle of one of six 60-degree slices
                        // covering the full circle: "0" covers 0-60 and "300" covers 300-360.
                        photoIds = new String[]{"0", "60", "120", "180", "240", "300"};
                        photoTitles = new String[]{"0-60", "60-120", "120-180", "180-240", "240-300", "300-360"};

                        sv(R.id.cpepanh, true, null);
                        RelativeLayout rlcpanh = ctt((LinearLayout)gi(R.id.cpepanh), G.randomStr(10), "Paranoma Pictures at CPE"," ", true, null, null, R.drawable.dgcamera, null); rlcpanh.setOnClickListener(hideUnhideListener);

                        LinearLayout mcon1 = getCon(R.id.cpepanh);
                        mcon1.setVisibility(View.GONE);

                        for(int i=0; i<photoIds.length; i++){ RelativeLayout rlcpep = ctt(mcon1, photoIds[i],photoTitles[i], "", true, null, null, R.drawable.dbcamera, 1); rlcpep.setTag(photoIds[i]+"_"+photoTitles[i]); rlcpep.setOnClickListener(d0.individualPhotoClickListener); }

                        gi(R.id.saveprogress).setVisibility(View.VISIBLE);

                        final RelativeLayout frl3 = ctt(getCon(R.id.saveprogress), "", "Save Progress", "Tap to save", true, null, null, R.drawable.dgbolt, null);
                        frl3.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                            try {
                                // Keys missing from data are skipped, so partly filled forms save
                                // what they have. Some listed keys are never created in this
                                // branch and are sent only if data already holds them.
                                String[] cb = new String[]{"bht", "rtta", "cl", "dair", "uips", "iop", "ev", "sep", "depo", "pmt", "pmc", "lspp", "ipa", "cpc", "ptr", "whr", "iz", "lspocnm", "lspocnum", "lspoceid", "inadd", "esrdt", "esrbt"};
                                for(int i=0; i<cb.length; i++) if(data.has(cb[i]))r.put(cb[i], data.getString(cb[i]));
                                // In this branch no sbtso merge has run, so these BTS keys are
                                // sent only if data already carries them.
                                String[] bts = new String[]{"btslat", "btslng", "btsId", "btsang", "btsad", "btstype", "btsahd"};
                                for(int i=0; i<bts.length; i++) if(data.has(bts[i]))r.put(bts[i], data.getString(bts[i]));
                                String[] pics = new String[]{"prtt", "pgbt", "cb", "cbts", "csr", "rmp", "ups", "tpl", "ei", "0", "60", "120", "180", "240", "300"};
                                // Each slot number is the list position plus 31: "prtt" is 31, "0"
                                // is 40 and "300" is 45. Inserting a key in the middle shifts
                                // every slot after it.
                                for(int i=0; i<pics.length; i++) if(d0.photoHash.containsKey(pics[i]))d0.saveIndividualPhotos(pics[i], i+30+1);
                                r.put("action", "saveProgress");
                                isWaitingLocation = true; saveApp20();
                            } catch (Exception e) { e.printStackTrace(); } }});
                    }

                }


                }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


}
