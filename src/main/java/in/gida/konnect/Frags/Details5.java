/*
 * Runs a form page that records either a network element or a standalone manhole, working through
 * a hosting Details fragment via the small delegating helpers. init fills the shared opts map with
 * choice lists, binds every field, and attaches click listeners. Selection callbacks write into
 * data and call app5HideFields, which shows or hides field holders based on dataType, the user's
 * app5Role, and the row and loc choices. Saving takes two steps: the save button checks the
 * identifying fields and sends a verifyApp5NE request, and only a non-error reply opens a confirm
 * dialog whose callback validates the rest and passes result to G.saveSyncData.
 */
package in.gida.konnect.Frags;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.m4b.maps.GoogleMap;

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
import org.json.JSONObject;

/**
 * Form logic for one page, kept apart from the Details fragment that owns the views, photos and
 * pickers it reaches through parent.
 */
public class Details5 {
    /**
     * Host fragment; every view lookup, dialog helper and photo list access goes through it.
     */
    Details parent;
    /**
     * Output object that the save flow fills with validated values, location, timestamps and ids
     * before handing it to G.saveSyncData.
     */
    JSONObject result;
    /**
     * Used to post UI updates from selection and dialog callbacks, so view changes run on the
     * handler's thread rather than inside the callback.
     */
    Handler handler;
    /**
     * Set when a location request starts and cleared by either location callback;
     * onNoLocationFound checks it so a late failure report after a fix or cancel is ignored.
     */
    boolean isWaitingLocation=false;
    /**
     * Choice lists keyed by the optionsKey passed to setupSelectField; each selection callback
     * reads the chosen entry back from here by index.
     */
    HashMap<String,JSONArray> opts;
    /**
     * Day, abbreviated month, four-digit year and 12-hour time with an AM/PM marker;
     * Locale.ENGLISH keeps month names and the marker in English on any device locale.
     */
    public SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a",Locale.ENGLISH);
    /**
     * Working form state that callbacks write selections and the marked location into;
     * app5HideFields and the save flow read it.
     */
    public JSONObject data;
    GoogleMap map;
    // The helpers below delegate to the hosting Details fragment
    private Resources getResources(){return parent.getResources();}
    private View getView(){return parent.getView();}
    private void startActivity(Intent i){parent.startActivity(i);}
    private FragmentActivity getActivity(){return parent.getActivity();}
    private View findView(int id){return parent.gi(id);}
    private void hideKeyboard(){parent.hideKeyboard();}
    private void setViewVisible(int id, boolean vis, View p){parent.sv(id,vis,p);}
    private boolean getValue(int id, boolean show, boolean clr){return parent.getValue(id,show,clr);}
    private void getGMDirections(){parent.getGMDirections();}
    private void setupEditField(int id, View container, String key, String title, String hint, boolean editable, String rule){parent.ste(id,container,key,title,hint,editable,rule);}
    private void setupSelectField(int id, View container, String key, String title, String hint, boolean editable, String optionsKey, Callable cb){parent.stt(id,container,key,title,hint,editable,optionsKey,cb);}
    public void callNumber(String s){parent.callNumber(s);}
    public void sendSMS(String n, String m){parent.sendSMS(n,m);}
    public JSONObject checkCallLog(String s){return parent.checkCallLog(s);}
    /**
     * init runs inside the constructor and looks views up through the parent, so the parent's
     * layout must already be inflated before this object is built.
     */
    public Details5(Details p, JSONObject dt, HashMap<String,JSONArray> ao, Handler h, JSONObject re){parent=p;data=dt;opts=ao;handler=h;result=re;init();}
    public void showDatePicker(){parent.showDatePicker();}
    public void showTimePicker(){parent.showTimePicker();}
    public void initCameraCB(){parent.initCameraCB();}
    private boolean savePhotos(){return parent.savePhotos();}

    /**
     * Builds the option lists, binds every field, applies the first visibility pass and attaches
     * the listeners; any exception ends the setup silently at the outer catch.
     */
    private void init(){
        try{
            // Only two record kinds exist, and the rest of the class branches on whether dataType
            // equals the first one, "Network Element".
            opts.put("dataType", new JSONArray("[\"Network Element\",\"Standalone Manhole\"]"));
            // The neType choices depend on role: app5Role "r53" gets the long equipment list, and
            // every other role gets the four entries Pillar, Sub-pillar, DP and PDP that the save
            // step validates NE IDs against.
            opts.put("neType", G.user.app5Role.equals("r53")?new JSONArray("[\"SDH Equipment\",\"CEN Equipment\",\"DSLAM Equipment\",\"BRAS Equipment\",\"Aggregation Switch\",\"Gateway Routers\",\"MSAN\",\"EWSD\",\"NGN\",\"DLU/DLC\",\"NGILP\",\"Wi-Fi\",\"GPON\",\"Switch- L2/L3\",\"Firewalls\",\"Load Balancer\",\"EMS/NMS\",\"Application Servers\",\"IP Centrex\",\"Metro core\",\"Ethernet Converter\",\"Others\"]"):new JSONArray("[\"Pillar\",\"Sub-pillar\",\"DP\",\"PDP\"]"));
            opts.put("updtype", new JSONArray("[\"New\",\"Existing\"]"));
            opts.put("mantype", new JSONArray("[\"Burried Splice\",\"Chamber\",\"Conduit Terminus\",\"Controlled Environment Vault\",\"Cylindrical\",\"Handhole\",\"Manhole\",\"Pedestal\",\"Pit\",\"Square\",\"Vault\",\"Buried & Untraceable\",\"Overhead\"]"));
            opts.put("loc", new JSONArray("[\"T-Point\",\"Intersection\",\"In front of building\",\"Other\"]"));
            opts.put("utility", new JSONArray("[\"FTTH\",\"FTTB\",\"Mobility Nodes\"]"));
            // ROW authorities keyed by city id; cities not listed get the default list below
            JSONObject cityPositions = new JSONObject("{\"10656\":[\"CRD\",\"GHMC\",\"APIIC\",\"NH\",\"R&B\"],\"10682\":[\"Corporation\",\"SH & NH\",\"Panchayat\"],\"10734\":[\"BBMP\",\"NHAI\",\"BDA\",\"PWD\",\"Panchayat\"],\"10720\":[\"MBMC\",\"MMRDA\",\"NMMC\",\"PWD\",\"TMC\",\"MCGM\"],\"10709\":[\"KCB\",\"NHAI\",\"PCB\",\"PCMC\",\"PMC\",\"PWD\",\"MIDC\"],\"10721\":[\"AMC\"],\"10663\":[\"SMC\"],\"10740\":[\"DDA\",\"DMRC\",\"DMITC\",\"MCD\",\"NDMC\",\"NHAI\",\"PWD\"],\"10653\":[\"MCF\",\"PWD\"],\"10652\":[\"GDA\",\"GNN\"],\"10712\":[\"Ansal\",\"DLF\",\"HSIIDC\",\"HUDA\",\"MCG\",\"Private\",\"Unitech\"],\"10698\":[\"Noida\"],\"10672\":[\"HMC\",\"KMC\",\"KMDA\",\"PWD\"],\"10710\":[\"ANN\",\"PWD\"],\"10669\":[\"CANTONMENT, FOREST\",\"LDA, PWD\",\"LNN\",\"PWD, NH\"],\"10660\":[\"MNN\"],\"10690\":[\"Municipal corp\",\"UT Admin\",\"MC Punjkula\",\"HUDA\",\"NC Moha\",\"PUDA\",\"NH\"],\"10716\":[\"Municipal corp\",\"UT Admin\",\"MC Punjkula\",\"HUDA\",\"NC Moha\",\"PUDA\",\"NH\"],\"10685\":[\"Municipal corp\",\"UT Admin\",\"MC Punjkula\",\"HUDA\",\"NC Moha\",\"PUDA\",\"NH\"],\"10687\":[\"Municipal corp\",\"UT Admin\",\"MC Punjkula\",\"HUDA\",\"NC Moha\",\"PUDA\",\"NH\"],\"10700\":[\"Municipal corp\",\"UT Admin\",\"MC Punjkula\",\"HUDA\",\"NC Moha\",\"PUDA\",\"NH\"],\"10678\":[\"PWD\"],\"10722\":[\"PWD\",\"Nagar Nigam\",\"PWD\"],\"10715\":[\"PWD\",\"Nagar Nigam\",\"PWD\"],\"10735\":[\"Nagar Nigam\"],\"10699\":[\"Nagar Nigam\"],\"10702\":[\"Nagar Nigam\"],\"10739\":[\"Nagar Nigam\",\"NHAI\",\"PWD\"],\"10728\":[\"JDA\",\"JNN\"]}");
            // cn collects city names for the city selector; cr becomes the ROW authority list.
            JSONArray cn = new JSONArray(), cr = new JSONArray();
            String dcity = "";
            // Every city's name goes into cn, but only the first city (i == 0) decides cr. With
            // cities 10734 then 10656, ROW choices come from 10734's list and ignore the second.
            for(int i = 0; i < G.user.app5Cities.length(); i++){
                JSONObject dc = G.user.app5Cities.getJSONObject(i);
                cn.put(dc.getString("name"));
                if(i==0){
                    // A first city whose id is absent from cityPositions falls back to the
                    // three-entry default; with no cities at all, cr stays the empty array.
                    if(cityPositions.has(dc.getString("id"))) cr = cityPositions.getJSONArray(dc.getString("id"));
                    else cr = new JSONArray("[\"Corporation\",\"Highways\",\"Panchayat\"]");
                }
            }
            // An existing neCity preselects the matching entry by a trimmed, case-insensitive name
            // comparison, so " pune" matches "Pune". If nothing matches, dcity stays empty and no
            // city is preset.
            if(data.has("neCity")){
                JSONObject nc = data.getJSONObject("neCity");
                for(int i = 0; i<cn.length(); i++)
                    if(cn.getString(i).toLowerCase().trim().equals(nc.getString("name").toLowerCase().trim())){
                        dcity = cn.getString(i);
                        break;
                    }
            }
            else{
                // Without neCity, the first city in the user's list becomes the default.
                if(cn.length()>0) dcity = cn.getString(0);
            }
            // "Other" is always appended last, so even an empty list still offers one choice, and
            // that choice reveals the rowother field.
            cr.put("Other");
            opts.put("row",cr);
            // Choosing a data type stores the chosen entry and re-runs app5HideFields, because
            // nearly every other field's visibility depends on dataType.
            setupSelectField(R.id.datatype, null, "dataType", "Data Type", "Tap to select", true, "dataType", new Callable(){
                @Override
                public Object call() throws Exception{
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            try{
                                // parent.cind is the index picked in the selector; it indexes the
                                // same opts list the selector was built from.
                                data.put("dataType",opts.get("dataType").getString(parent.cind));
                                ((TextView)findView(R.id.datatype)).setText(Html.fromHtml("<b>Data Type: </b>"+data.getString("dataType")));
                                app5HideFields();
                            }
                            catch(Exception e){}
                        }
                    });
                    return null;
                }
            });
            // The last argument is a rule string handed to the parent's ste together with the
            // field key.
            setupEditField(R.id.neid, null, "neid", "NE ID", "Tap to edit", true, "str5-20");
            // The NE type callback enforces a rule for role "r43": when updtype is already "New",
            // choosing Pillar or Sub-pillar is undone. The value is removed, the third child of
            // the holder is hidden, and an invalid-input dialog is shown.
            setupSelectField(R.id.netype, null, "neType", "NE Type", "Tap to select", true, "neType", new Callable(){
                @Override
                public Object call() throws Exception{
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            try{
                                data.put("neType",opts.get("neType").getString(parent.cind));
                                // This mirrors the check in the updtype callback, so the forbidden
                                // pair is rejected whichever of the two fields is chosen second.
                                if(G.user.app5Role.equals("r43") && data.has("updtype") && data.getString("updtype").equals("New") && (data.getString("neType").equals("Pillar") || data.getString("neType").equals("Sub-pillar"))){
                                    data.remove("neType");
                                    ((RelativeLayout)findView(R.id.netypehold)).getChildAt(2).setVisibility(View.GONE);
                                    ((Main)getActivity()).showDialog(R.string.invalidinput, R.string.app5updtype, R.string.ok, null);
                                }
                                ((TextView)findView(R.id.netype)).setText(Html.fromHtml("<b>NE Type: </b>"+(data.has("neType")?data.getString("neType"):" Tap to select")));
                            }
                            catch(Exception e){}
                        }
                    });
                    return null;
                }
            });
            // The city options are registered before the city selector is set up so it can read
            // them by the "city" key.
            opts.put("city",cn);
            // Presets the city only when one was resolved above; an empty dcity leaves the field
            // unset.
            if(dcity.length()>0) data.put("city",dcity);
            setupSelectField(R.id.city, null, "city", "City", "Tap to select", true, "city", new Callable(){
                @Override
                public Object call() throws Exception{
                    // Unlike the other callbacks this writes data directly instead of posting to
                    // the handler and does not refresh any visibility.
                    data.put("city",opts.get("city").getString(parent.cind));
                    for(int i = 0; i < G.user.app5Cities.length(); i++){
                    }
                    return null;
                }
            });
            // Update type follows the same "r43" rule as NE type: "New" together with Pillar or
            // Sub-pillar is rejected and the selection cleared.
            setupSelectField(R.id.updtype, null, "updtype", "Update Type", "Tap to select", true, "updtype", new Callable(){
                @Override
                public Object call() throws Exception{
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            try{
                                data.put("updtype",opts.get("updtype").getString(parent.cind));
                                // data.has("neType") is checked first, so picking "New" before any
                                // NE type is allowed and the conflict is caught later in the NE
                                // type callback.
                                if(G.user.app5Role.equals("r43") && data.has("neType") && data.getString("updtype").equals("New") && (data.getString("neType").equals("Pillar") || data.getString("neType").equals("Sub-pillar"))){
                                    data.remove("updtype");
                                    ((RelativeLayout)findView(R.id.updtypehold)).getChildAt(2).setVisibility(View.GONE);
                                    ((Main)getActivity()).showDialog(R.string.invalidinput, R.string.app5updtype, R.string.ok, null);
                                }
                                ((TextView)findView(R.id.updtype)).setText(Html.fromHtml("<b>Update Type: </b>"+(data.has("updtype")?data.getString("updtype"):" Tap to select")));
                            }
                            catch(Exception e){}
                        }
                    });
                    return null;
                }
            });
            // Locality, manhole number and remarks are free-text fields, each carrying its own
            // rule string for the parent's ste.
            setupEditField(R.id.locality, null, "locality", "Locality", "Tap to edit", true, "str2-200");
            setupEditField(R.id.man, null, "man", "Manhole No", "Tap to edit", true, "str10-50");
            // Manhole type needs no callback because no visibility depends on it.
            setupSelectField(R.id.mantype, null, "mantype", "Type", "Tap to select", true, "mantype", null);
            // Choosing a ROW authority re-runs app5HideFields so the rowother field appears only
            // when "Other" is picked.
            setupSelectField(R.id.row, null, "row", "ROW Authority", "Tap to select", true, "row", new Callable(){
                @Override
                public Object call() throws Exception{
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            try{
                                data.put("row",opts.get("row").getString(parent.cind));
                                app5HideFields();
                            }
                            catch(Exception e){}
                        }
                    });
                    return null;
                }
            });
            setupEditField(R.id.rowother, null, "rowother", "Other", "Please specify", true, "str2-500");
            // The rowother and locother holders start hidden; app5HideFields recomputes them on
            // every relevant selection.
            setViewVisible(R.id.rowotherhold, false, null);
            // Located-at works like ROW: picking "Other" reveals locother through app5HideFields.
            setupSelectField(R.id.loc, null, "loc", "Located at", "Tap to select", true, "loc", new Callable(){
                @Override
                public Object call() throws Exception{
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            try{
                                data.put("loc",opts.get("loc").getString(parent.cind));
                                app5HideFields();
                            }
                            catch(Exception e){}
                        }
                    });
                    return null;
                }
            });
            setupEditField(R.id.locother, null, "locother", "Other", "Please specify", true, "str2-500");
            setViewVisible(R.id.locotherhold, false, null);
            // Utility has no callback; it is shown and required only for role "r47".
            setupSelectField(R.id.utility, null, "utility", "Utility", "Tap to select", true, "utility", null);
            setupEditField(R.id.rm, null, "rm", "Remarks", "Tap to edit", true, "str2-500");
            ((TextView)findView(R.id.ml)).setText(Html.fromHtml("<b>Mark Location: </b>Tap to mark"));
            // Role "r43" is fixed to Network Element with the selector hidden. This runs before
            // app5HideFields so the first visibility pass already shows the NE fields.
            if(G.user.app5Role.equals("r43")){
                data.put("dataType", "Network Element");
                setViewVisible(R.id.datatypehold, false, null);
            }
            // First visibility pass; with no dataType yet, every field holder and the save button
            // stay hidden.
            app5HideFields();

            // Marking a location either wipes an existing fix after confirmation or starts a new
            // location request with its callbacks.
            findView(R.id.ml).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    try{
                        hideKeyboard();
                        // With a fix already stored, the user must confirm a wipe first. The
                        // confirm callback removes all three location keys and clicks this view
                        // again, and that second pass finds no mlat and goes on to request a fresh
                        // location.
                        if(data.has("mlat") && data.getString("mlat")!=null){
                            G.onDialogPositiveCB = new Callable<JSONObject>(){
                                @Override
                                public JSONObject call() throws Exception{
                                    data.remove("mlat");
                                    data.remove("mlng");
                                    data.remove("macc");
                                    findView(R.id.ml).performClick();
                                    return null;
                                }
                            };
                            ((Main)getActivity()).showDialog(R.string.wipeloc, R.string.wipelocmsg, R.string.yes, R.string.cancel);
                            return;
                        }
                        // Callbacks are installed before getLocation is called, so a fix that
                        // arrives quickly still finds them.
                        G.onLocationFound = new Callable(){
                            @Override
                            public Object call() throws Exception{
                                isWaitingLocation = false;
                                ((Main)getActivity()).dismissDialog();
                                data.put("mlat", G.currentLocation.getLatitude());
                                data.put("mlng", G.currentLocation.getLongitude());
                                // Accuracy is rounded to a whole number, so 12.6 is stored as 13.
                                data.put("macc", Math.round(G.currentLocation.getAccuracy()));
                                ((TextView)findView(R.id.ml)).setText(Html.fromHtml("<b>Location: </b>"+data.getString("mlat")+", "+data.getString("mlng")));
                                return null;
                            }
                        };
                        G.onNoLocationFound = new Callable(){
                            @Override
                            public Object call() throws Exception{
                                // Skips the failure handling once the wait has ended, for example
                                // after a fix has already been stored.
                                if(!isWaitingLocation) return null;
                                ((Main)getActivity()).dismissDialog();
                                isWaitingLocation=false;
                                // An "Accuracy" reason offers a dialog leading to the system
                                // location settings; any other or null reason falls back to the
                                // activity's showGPSSettings.
                                if(G.onNoLocationFoundReason!=null && G.onNoLocationFoundReason.equals("Accuracy")){
                                    G.onDialogPositiveCB = new Callable<JSONObject>(){
                                        @Override
                                        public JSONObject call() throws Exception{
                                            handler.post(new Runnable(){
                                                @Override
                                                public void run() {
                                                    try{
                                                        // The settings screen is opened through the parent
                                                        // fragment, so any result returns to it with request
                                                        // code 0.
                                                        parent.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),0);
                                                    }
                                                    catch(Exception e){}
                                                }
                                            });
                                            return null;
                                        }
                                    };
                                    ((Main)getActivity()).showDialog(R.string.accuratelocation, R.string.accuratelocationmsg, R.string.locset, R.string.cancel);
                                }
                                else ((Main)getActivity()).showGPSSettings(true);
                                return null;
                            }
                        };
                        // The flag is raised before the request and before the waiting dialog, so
                        // onNoLocationFound treats the attempt as live.
                        isWaitingLocation = true;
                        ((Main)getActivity()).getLocation();
                        ((Main)getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                    }
                    catch(Exception e){}
                }
            });
            // Tapping the container only hides the keyboard.
            findView(R.id.con1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                }
            });
            // Back leaves the form through the activity's resetPager without saving.
            findView(R.id.btnback1).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    ((Main)getActivity()).resetPager();
                }
            });
            // First save step: verifies identifying fields locally and asks the server whether the
            // record may be created. Nothing is stored until the later confirm step succeeds.
            findView(R.id.btnsave1).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    try{
                        hideKeyboard();
                        // Without a data type the save button does nothing; app5HideFields also
                        // keeps it hidden in that state.
                        if(!data.has("dataType")) return;
                        result.put("dataType",data.getString("dataType"));
                        JSONObject pd = new JSONObject();
                        pd.put("fun","verifyApp5NE");
                        pd.put("dataType",data.getString("dataType"));
                        // Network elements need an NE ID and NE type; the other branch needs a
                        // manhole number and type instead.
                        if(result.getString("dataType").equals("Network Element")){
                            if(!getValue(R.id.neid, true, true)) return;
                            if(!getValue(R.id.netype, true, true)) return;
                            String neType = result.getString("neType");
                            String neId = result.getString("neid");
                            // tc keeps the letters among the first three characters, uppercased,
                            // and oc keeps the non-digits after them. For "abc12", tc is "ABC" and
                            // oc is empty.
                            String tc = neId.substring(0, 3).toUpperCase().replaceAll("[^A-Z]", "");
                            String oc = neId.substring(3).replaceAll("[\\d]", "");
                            // Lengths required: Pillar 5, Sub-pillar 7, DP 9, PDP more than 9. The
                            // first three characters must all be letters, and only PDP may contain
                            // non-digits after them. "AB123" fails because tc is "AB";
                            // "ABC123456X" passes only as PDP.
                            if((neType.equals("Pillar")&&neId.length()!=5) || (neType.equals("Sub-pillar")&&neId.length()!=7) || (neType.equals("DP")&&neId.length()!=9) || (neType.equals("PDP")&&neId.length()<=9) || tc.length()!=3 || (!neType.equals("PDP") && oc.length()>0)){
                                ((Main)getActivity()).showDialog(R.string.invalidne, R.string.invalidneformat, R.string.ok, null);
                                return;
                            }
                            pd.put("neid",result.getString("neid"));
                            pd.put("neType",result.getString("neType"));
                        }
                        else{
                            if(!getValue(R.id.man, true, true)) return;
                            if(!getValue(R.id.mantype, true, true)) return;
                            pd.put("man",result.getString("man"));
                            pd.put("mantype",result.getString("mantype"));
                        }
                        if(!getValue(R.id.city, true, true)) return;
                        // Replaces the chosen city name in result with the full city object and
                        // its id. If no name matches and result has no cityId yet,
                        // result.get("cityId") below throws and the catch ends the click.
                        for(int i = 0; i < G.user.app5Cities.length(); i++){
                            if(G.user.app5Cities.getJSONObject(i).getString("name").equals(result.getString("city"))){
                                result.put("city",G.user.app5Cities.getJSONObject(i));
                                result.put("cityId",G.user.app5Cities.getJSONObject(i).getString("id"));
                                break;
                            }
                        }
                        pd.put("city",result.get("city"));
                        pd.put("cityId",result.get("cityId"));
                        // Role "r53" marks the request and the record as ISP.
                        boolean isISP = G.user.app5Role.equals("r53");
                        pd.put("isISP",isISP);
                        result.put("isISP",isISP);
                        // Update type is checked with a flag that follows whether its holder is
                        // visible.
                        if(!getValue(R.id.updtype, findView(R.id.updtypehold).getVisibility()!=View.GONE, true)) return;
                        // updtype is sent only when present.
                        if(result.has("updtype")) pd.put("updtype",result.getString("updtype"));
                        ((Main)getActivity()).showDialog(R.string.wait, R.string.app5wait, null, null);
                        NetworkHandler nh = new NetworkHandler();
                        // The reply string picks the outcome: null means no connectivity; "fail",
                        // "invalid", "exists" and "invalidRSU" each show their own dialog; any
                        // other reply counts as verified.
                        nh.execute(pd, new NetworkCallback() {
                            @Override
                            public void onComplete(String r) {
                                ((Main)getActivity()).dismissDialog();
                                Integer ok = R.string.close;
                                if (r == null) ((Main)getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, ok, null);
                                else if(r.equals("fail")) ((Main)getActivity()).showDialog(R.string.error, R.string.saverrmsg, ok, null);
                                else if(r.equals("invalid")) ((Main)getActivity()).showDialog(R.string.invalidne, R.string.invalidnemsg, ok, null);
                                else if(r.equals("exists")) ((Main)getActivity()).showDialog(R.string.invalidinput, R.string.neexistsmsg, ok, null);
                                else if(r.equals("invalidRSU")) ((Main)getActivity()).showDialog(R.string.invalidrsu, R.string.invalidrsumsg, ok, null);
                                else{
                                    // After verification the user confirms. The callback posts the
                                    // second step, which re-checks all fields, requires a location
                                    // and photos, then fills and stores result.
                                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                                        @Override
                                        public JSONObject call() throws Exception {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        hideKeyboard();
                                                        if(result.getString("dataType").equals("Network Element")){
                                                            if (!getValue(R.id.neid, true, true)) return;
                                                            if (!getValue(R.id.netype, true, true)) return;
                                                        }
                                                        if(!getValue(R.id.city, true, true)) return;
                                                        // The city lookup is repeated because result's city
                                                        // is read again here before being replaced by the
                                                        // city object.
                                                        for(int i = 0; i < G.user.app5Cities.length(); i++){
                                                            if(G.user.app5Cities.getJSONObject(i).getString("name").equals(result.getString("city"))){
                                                                result.put("city",G.user.app5Cities.getJSONObject(i));
                                                                result.put("cityId",G.user.app5Cities.getJSONObject(i).getString("id"));
                                                                break;
                                                            }
                                                        }
                                                        // For role "r43", update type, locality and
                                                        // located-at are checked with a false flag, matching
                                                        // the hidden or fixed fields for that role.
                                                        if (!getValue(R.id.updtype, !G.user.app5Role.equals("r43"), true)) return;
                                                        if (!getValue(R.id.locality, !G.user.app5Role.equals("r43"), true)) return;
                                                        // The manhole number and type flags are false for
                                                        // roles "r43" and "r53" and for network elements,
                                                        // the same cases in which app5HideFields hides those
                                                        // holders.
                                                        if (!getValue(R.id.man, !G.user.app5Role.equals("r43") && !G.user.app5Role.equals("r53") && !result.getString("dataType").equals("Network Element"), true)) return;
                                                        if (!getValue(R.id.mantype, !G.user.app5Role.equals("r43") && !G.user.app5Role.equals("r53") && !result.getString("dataType").equals("Network Element"), true)) return;
                                                        // ROW and remarks are checked with a false flag, and
                                                        // their return values do not stop the save.
                                                        boolean hasRA = getValue(R.id.row, false, true);
                                                        // A ROW or located-at choice of "Other" makes the
                                                        // matching free-text field required.
                                                        if(data.has("row") && data.getString("row").equals("Other")) if (!getValue(R.id.rowother, true, true)) return;
                                                        if (!getValue(R.id.loc, !G.user.app5Role.equals("r43"), true)) return;
                                                        if(data.has("loc") && data.getString("loc").equals("Other")) if (!getValue(R.id.locother, true, true)) return;
                                                        // Utility is checked with flag true only for role
                                                        // "r47", the one role that sees the field.
                                                        if(!getValue(R.id.utility, G.user.app5Role.equals("r47"), true)) return;
                                                        boolean hasRemark = getValue(R.id.rm, false, true);
                                                        // A marked location is mandatory; the values are
                                                        // copied from data into result only once it exists.
                                                        if(!data.has("mlat")){
                                                            ((Main)getActivity()).showDialog(R.string.needloc, R.string.needlocmsg, R.string.ok, null);
                                                            return;
                                                        }
                                                        result.put("mlat",data.getDouble("mlat"));
                                                        result.put("mlng",data.getDouble("mlng"));
                                                        result.put("macc",data.getDouble("macc"));
                                                        // At least one photo in the parent's list is
                                                        // required before anything is saved.
                                                        if(parent.photos.size()<1){
                                                            ((Main)getActivity()).showDialog(R.string.photostit, R.string.photosmsg, R.string.close, null);
                                                            return;
                                                        }
                                                        savePhotos();
                                                        result.put("app",G.app);
                                                        // Random negative task id: a draw of 0.5 gives
                                                        // -500000000. The value can be zero but never
                                                        // positive.
                                                        result.put("taskId",Math.round(Math.random()*1000000000)*-1);
                                                        // vdt, adt and dt all receive the same current time
                                                        // formatted with df.
                                                        result.put("vdt",df.format(new Date()));
                                                        result.put("adt",df.format(new Date()));
                                                        result.put("dt",df.format(new Date()));
                                                        result.put("id", G.user.id);
                                                        // result is handed to G.saveSyncData under
                                                        // "saveAppTask". The form is then reset and a saved
                                                        // dialog shown; an exception anywhere in this step
                                                        // shows the save-error dialog instead.
                                                        G.saveSyncData("saveAppTask",result);
                                                        ((Main) getActivity()).resetPager();
                                                        ((Main) getActivity()).showDialog(R.string.saved, R.string.savedmsg, R.string.close, null);
                                                    } catch (Exception e) {
                                                        ((Main) getActivity()).showDialog(R.string.error, R.string.saverrmsg, R.string.close, null);
                                                    }
                                                }
                                            });
                                            return null;
                                        }
                                    };
                                    ((Main)getActivity()).showDialog(R.string.confirmsave, R.string.confirmsavemsg, R.string.yes, R.string.cancel);
                                }
                            }
                        });
                    }
                    catch(Exception e){}
                }
            });
            // Tapping the photo title hides the keyboard and opens the activity's camera.
            findView(R.id.phototitle1).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    ((Main) getActivity()).showCam();
                }
            });
            // Camera callback setup is left to the parent and runs last, after every field and
            // listener is bound.
            initCameraCB();
        }
        catch(Exception e){}
    }

    /**
     * Recomputes field visibility from data and role; called after each selection that affects
     * layout and once at the end of init.
     */
    private void app5HideFields(){
        try{
            // With no data type, all fifteen holders and the save button are hidden, so only the
            // type selector remains visible.
            int[] app5Fields = new int[]{R.id.netypehold, R.id.neidhold, R.id.cityhold, R.id.updtypehold, R.id.localityhold, R.id.manhold, R.id.mantypehold, R.id.rowhold, R.id.rowotherhold, R.id.lochold, R.id.locotherhold, R.id.utilityhold, R.id.rmhold, R.id.mlhold, R.id.photocon};
            if(!data.has("dataType")){
                for(int i = 0; i < app5Fields.length; i++) setViewVisible(app5Fields[i], false, null);
                findView(R.id.btnsave1).setVisibility(View.GONE);
                return;
            }
            // Remarks, location, photos and save are always visible once a data type exists.
            app5Fields = new int[]{R.id.rmhold, R.id.mlhold, R.id.photocon, R.id.btnsave1};
            for(int i = 0; i < app5Fields.length; i++) setViewVisible(app5Fields[i], true, null);
            // NE ID and NE type appear only for network elements; city, update type and locality
            // appear for both types.
            boolean isNE = data.getString("dataType").equals("Network Element");
            setViewVisible(R.id.netypehold, isNE, null);
            setViewVisible(R.id.neidhold, isNE, null);
            setViewVisible(R.id.cityhold, true, null);
            setViewVisible(R.id.updtypehold, true, null);
            setViewVisible(R.id.localityhold, true, null);
            // Manhole fields are hidden for role "r43", and for role "r53" only when the record is
            // a network element. A standalone manhole under "r53" shows them.
            setViewVisible(R.id.manhold, !G.user.app5Role.equals("r43") && (!G.user.app5Role.equals("r53") || !data.getString("dataType").equals("Network Element")), null);
            setViewVisible(R.id.mantypehold, !G.user.app5Role.equals("r43") && (!G.user.app5Role.equals("r53") || !data.getString("dataType").equals("Network Element")), null);
            setViewVisible(R.id.rowhold, !G.user.app5Role.equals("r43"), null);
            // The "Other" detail holders follow the current row and loc values, so switching away
            // from "Other" hides them again.
            setViewVisible(R.id.rowotherhold, data.has("row") && data.getString("row").equals("Other"), null);
            setViewVisible(R.id.lochold, !G.user.app5Role.equals("r43"), null);
            setViewVisible(R.id.locotherhold, data.has("loc") && data.getString("loc").equals("Other"), null);
            // Utility is shown only for role "r47", the same role for which the confirm step
            // requires it.
            setViewVisible(R.id.utilityhold, G.user.app5Role.equals("r47"), null);
        }
        catch(Exception e){}
    }
}
