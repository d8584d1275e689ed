/*
 * Shows a list built from a JSON array passed in the arguments and, on a tap, routes each entry by
 * the key it carries. Invoice entries open a choice to view the invoice PDF or email it,
 * service-request entries replace the list with a detail panel, and entries with lsi are handed to
 * the hosting Main activity. Arguments are parsed in onCreateView, and init, run from
 * onActivityCreated, wires the ListView and its click handler. Row building and keyboard hiding go
 * to the fragment tagged "details", looked up once in init. The list and the detail panel swap
 * visibility, with Main.isApp4ListDetails set to match and showList switching back.
 */
package in.gida.konnect.Frags;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import in.gida.konnect.Adapters.LogAdapater;
import in.gida.konnect.DownloadFile;
import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;
import in.gida.konnect.StringCallback;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class App4list extends Fragment {
    /**
     * Set by init so the adapter and click listener are wired only once per instance, even if
     * onActivityCreated runs again.
     */
    boolean isInit = false;
    /**
     * Entries from the "d" argument; a tapped row's position indexes straight into this array, so
     * the adapter's rows must follow the same order.
     */
    JSONArray data;
    /**
     * Maps input field keys to display labels; only keys found here with a label longer than one
     * character get a row in the inputs section.
     */
    JSONObject fieldLabels;
    /**
     * Stays empty unless the "cem" argument is set; a non-empty value adds the email option to the
     * invoice choice dialog.
     */
    String cem = "";
    /**
     * Found by tag "details" in init; createRow and hideKeyboard forward to it, so it must exist
     * before an input card is built or toggled.
     */
    Details detailsFragment;
    float swidth,sheight;

    Handler handler;
    public App4list() {
        // Required empty public constructor
    }

    /**
     * Packs the entry JSON array string, the cem string and two sizes under "d", "cem", "w" and
     * "h", which onCreateView reads back; the Bundle capacity of 1 is only an initial size and
     * grows to hold all four.
     */
    public static final App4list newInstance(String p,String c,float w,float h) {
        App4list f = new App4list();
        Bundle bdl = new Bundle(1);
        bdl.putString("d", p);
        bdl.putString("cem", c);
        bdl.putFloat("w", w);
        bdl.putFloat("h", h);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.frag_app4list, container, false);
        // The steps run in order inside one try, so a failure stops the rest: if "d" is not a
        // valid JSON array, fieldLabels stays null, cem stays "" and both sizes stay 0.
        try {
            data = new JSONArray(getArguments().getString("d"));
            // Keys missing from this table are left out of the inputs section, so a new field
            // needs an entry here to be shown.
            fieldLabels = new JSONObject("{\"p1CellId\":\"P1 Cell ID\",\"p1SiteId\":\"P1 Site ID (MO)\",\"p1Lat\":\"P1 - Latitude\",\"p1Lng\":\"P1 - Longitude\",\"p2CellId\":\"P2 Cell ID\",\"p2SiteId\":\"P2 Site ID (MO)\",\"p3CellId\":\"P3 Cell ID\",\"p3SiteId\":\"P3 Site ID (MO)\",\"anyPlannedSite\":\"Any Planned Site ID\",\"anyUpgradeSite\":\"Any Upgrade Site ID\",\"anyHaltedSite\":\"Any Halted Site ID\",\"remarks\":\"Remarks\",\"resolveTSG\":\"Next Step\",\"kpiSummary\":\"KPI Summary\",\"remarks\":\"Remarks\",\"npiSolution\":\"Solution Suggested\",\"npiFinal2GCellId\":\"Final 2G Serving Cell ID\",\"npiFinal2GSiteId\":\"Final 2G Serving Site ID MO\",\"npiFinal3GCellId\":\"Final 3G Serving Cell ID\",\"npiFinal3GSiteId\":\"Final 3G Serving Site ID MO\",\"npiFinal4GCellId\":\"Final 4G Serving Cell ID\",\"npiFinal4GSiteId\":\"Final 4G Serving Site ID MO\",\"npiCellIdOptimised\":\"Cell ID Optimized\",\"npiSiteIdOptimised\":\"Site ID Optimised\",\"npiPrevOptDT\":\"Previous Optimisation Date\",\"npiOptType\":\"Solution to be implemented\",\"npiNoOfDAS\":\"No of DAS required\",\"npiOptRepeaterType\":\"Repeater Type\",\"npiOptTypeOther\":\"Other Details\",\"internalOrder\":\"Internal Order\",\"nocTT\":\"NOC TT\",\"remarks\":\"Remarks\",\"npiNearestSum1\":\"Nearest Site 1\",\"npiNearestSum2\":\"Nearest Site 2\",\"npiNearestSum3\":\"Nearest Site 3\",\"internalOrder\":\"Internal Order\",\"nocTT\":\"NOC TT\",\"opsERT\":\"Expected Resolution Date\",\"remarks\":\"Remarks\",\"nqSolution\":\"Solution\",\"nqRemarks\":\"Remarks\",\"ncrtSolution\":\"NCRT Solution\",\"ncrtRejectReason\":\"Solution Reject/Change reason\",\"ncrtSuggestedSolution\":\"Suggested solution\",\"ncrtNoOfDAS\":\"No of DAS\",\"ncrtProposedCost\":\"Cost of proposed solution (Rs)\",\"ncrtTechnology\":\"Technology Proposed\",\"ncrtStatus\":\"Solution Status\",\"ncrtSolutionERT\":\"Expected Deployment Time\",\"ncrtDelayReason\":\"Delay Reason\",\"ncrtDelayReasonOther\":\"Others details\",\"ncrtRemarks\":\"Remarks\",\"planningSolutionFeasible\":\"Solution Feasible\",\"planningSolutionAutoApproved\":\"Solution Auto-Approval\",\"planningReleaseNow\":\"Release Now/Later\",\"planningERT\":\"Expected Release Date\",\"planningDelayReason\":\"Release delay reason\",\"planningReleaseDt\":\"Release Date\",\"planningRemarks\":\"Remarks\",\"ncrtSolutionERT\":\"Solution ERT\",\"b2bRemarks\":\"Remarks\",\"csheadApproval\":\"Plan Approval\",\"csheadRemarks\":\"Additional Comments\",\"financeApproval\":\"Finance Approval\",\"financeRemarks\":\"Additional Comments\"}");
            cem = getArguments().getString("cem");
            swidth = getArguments().getFloat("w");
            sheight = getArguments().getFloat("h");
        } catch(Exception e){

        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because init needs getView(), which is only set
        // after onCreateView has returned.
        init();
    }
    /**
     * Passes every argument unchanged to the details fragment's ctt and returns the row it builds.
     */
    private RelativeLayout createRow(ViewGroup p, String id, String label, String value, boolean scrollable, JSONArray dropData, Callable callback, int infoImageId, Integer imageResource) {
        return  detailsFragment.ctt(p,id,label,value,scrollable,dropData,callback,infoImageId,imageResource);
    }

    private void hideKeyboard(){
        detailsFragment.hideKeyboard();
    }

    private void init() {
        // Returns early when already set up or when there is no view yet; isInit is set only after
        // this check, so a later call can still succeed if the view was missing.
        if (isInit || getView() == null) return;
        isInit = true;
        // A null result leaves detailsFragment null, which only surfaces later when a row is built
        // or the keyboard hidden.
        detailsFragment = (Details) getFragmentManager().findFragmentByTag("details");

        handler = new Handler();
        try {
            // An exception while wiring is swallowed, leaving the list without an adapter or click
            // handling.
            ListView l = (ListView) getView().findViewById(R.id.app4list);
            l.setAdapter(new LogAdapater(data));
            l.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Branch order decides the view: an entry with invoiceNo takes the invoice
                        // path even if it also has nsr or lsiNo, nsr wins over lsiNo, and lsi is
                        // checked last; entries with none of these keys do nothing.
                        JSONObject item = data.getJSONObject(position);
                        if(item.has("invoiceNo")){
                            // Both callbacks are stored before the choice dialog opens with the
                            // view label and, only when cem is non-empty, the email-to-customer
                            // label. Each writes a "fun" key into the same entry object, so that
                            // key stays in data after the request.
                            G.onDialogPositiveCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    try {
                                        // NetworkHandler receives the whole entry plus this
                                        // function name, so every invoice field goes along with
                                        // the request.
                                        item.put("fun","getGRMInvoiceLocation");
                                        // The downloading dialog is shown right after execute
                                        // starts, and onComplete dismisses it before showing any
                                        // result dialog.
                                        new NetworkHandler().execute(item, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String r) {
                                                // Stops if the fragment was detached while the
                                                // request ran, since every step below needs the
                                                // activity.
                                                if (getActivity() == null) return;
                                                ((Main) getActivity()).dismissDialog();
                                                Integer x = R.string.close;
                                                // A null reply is treated as no connectivity and a
                                                // literal "fail" as an error; any other reply is
                                                // appended to G.url2 to form the download address.
                                                if (r == null) {
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, x, null);
                                                    return;
                                                }
                                                if (r.equals("fail")) {
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.pdfdownloaderror, x, null);
                                                    return;
                                                }
                                                DownloadFile d = new DownloadFile();
                                                // Saves under the name "kinv.pdf"; the inner
                                                // callback's r is then used as the file name to
                                                // build the local path below.
                                                d.execute(G.url2+r,"kinv.pdf",new StringCallback() {
                                                    public void onComplete(String r) {
                                                        // A failed download shows the same PDF error as a
                                                        // "fail" from the location lookup.
                                                        if(r == null || r.equals("fail")){
                                                            ((Main) getActivity()).showDialog(R.string.error, R.string.pdfdownloaderror, R.string.close, null);
                                                            return;
                                                        }
                                                        // The file sits in the pdfs folder of external
                                                        // storage, which must be a path the
                                                        // "in.gida.konnect.fileprovider" authority exposes,
                                                        // or getUriForFile throws IllegalArgumentException.
                                                        File pdfFile = new File(Environment.getExternalStorageDirectory() + "/pdfs/" + r);
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), "in.gida.konnect.fileprovider", pdfFile), "application/pdf");
                                                        // The read grant lets the receiving PDF viewer open
                                                        // the content URI without storage permission of its
                                                        // own.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        startActivity(intent);
                                                    }
                                                    public boolean canComplete(String r){
                                                        return false;
                                                    }
                                                });
                                            }
                                        });
                                        ((Main) getActivity()).showDialog(R.string.downloading, R.string.pdfdownloadmsg, null, null);
                                    } catch (Exception e) {

                                    }
                                    return null;
                                }
                            };

                            // Mirrors the view flow with no download step: a null reply means no
                            // connection, "fail" an internal error, and anything else counts as
                            // sent.
                            G.onDialogNegativeCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    try {
                                        // Overwrites the "fun" value left by the view callback if
                                        // both were used on the same entry.
                                        item.put("fun","app4EmailInvoice");
                                        new NetworkHandler().execute(item, new NetworkCallback() {
                                            @Override
                                            public void onComplete(String r) {
                                                ((Main) getActivity()).dismissDialog();
                                                Integer x = R.string.close;
                                                if (r == null) {
                                                    ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, x, null);
                                                    return;
                                                }
                                                if (r.equals("fail")) {
                                                    ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, x, null);
                                                    return;
                                                }
                                                ((Main) getActivity()).showDialog(R.string.sent, R.string.invsentmsg, x, null);
                                            }
                                        });
                                        ((Main) getActivity()).showDialog(R.string.sending, R.string.invsendingmsg, null, null);
                                    } catch (Exception e) {

                                    }
                                    return null;
                                }
                            };

                            ((Main) getActivity()).showDialog(R.string.select, R.string.selectmsg, R.string.view, (cem.length()>0)?R.string.emailtocustomer:null);

                        } else if(item.has("nsr")){
                            ((Main) getActivity()).isApp4ListDetails = true;
                            // Replaces the list with the detail panel; showList reverses this.
                            getView().findViewById(R.id.svl).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.app4list).setVisibility(View.GONE);
                            // Restores every holder hidden by a previous entry and clears old
                            // input cards, so only fields missing from this entry end up hidden.
                            resetDetails();
                            // Each field follows one rule: when the key exists its text view gets
                            // a bold caption plus the value, both parsed by Html.fromHtml so
                            // markup in the value is rendered, otherwise its holder is hidden.
                            if(item.has("lsiNo")) {
                                findTextView(R.id.lsiNo).setText(Html.fromHtml("<b>LSI No: </b>" + item.getString("lsiNo")));
                            } else {
                                getView().findViewById(R.id.lsiNohold).setVisibility(View.GONE);
                            }
                            if(item.has("srNo")) {
                                findTextView(R.id.srNo).setText(Html.fromHtml("<b>SR No: </b>" + item.getString("srNo")));
                            }   else {
                                getView().findViewById(R.id.srNohold).setVisibility(View.GONE);
                            }
                            if(item.has("srDt")) {
                                findTextView(R.id.srDt).setText(Html.fromHtml("<b>SR Date: </b>" + item.getString("srDt")));
                            }   else {
                                getView().findViewById(R.id.srDthold).setVisibility(View.GONE);
                            }
                            if(item.has("srType")) {
                                findTextView(R.id.srType).setText(Html.fromHtml("<b>Type: </b>" + item.getString("srType")));
                            }   else {
                                getView().findViewById(R.id.srTypehold).setVisibility(View.GONE);
                            }
                            if(item.has("srSubType")) {
                                findTextView(R.id.srSubType).setText(Html.fromHtml("<b>Sub type: </b>" + item.getString("srSubType")));
                            }   else {
                                getView().findViewById(R.id.srSubTypehold).setVisibility(View.GONE);
                            }
                            if(item.has("srSummary")) {
                                findTextView(R.id.srSummary).setText(Html.fromHtml("<b>Summary: </b>" + item.getString("srSummary")));
                            }   else {
                                getView().findViewById(R.id.srSummaryhold).setVisibility(View.GONE);
                            }
                            if(item.has("srStatus")) {
                                findTextView(R.id.srStatus).setText(Html.fromHtml("<b>Status: </b>" + item.getString("srStatus")));
                            }   else {
                                getView().findViewById(R.id.srStatushold).setVisibility(View.GONE);
                            }
                            if(item.has("source")) {
                                findTextView(R.id.srsource).setText(Html.fromHtml("<b>Source: </b>" + item.getString("source")));
                            }   else {
                                getView().findViewById(R.id.srsourcehold).setVisibility(View.GONE);
                            }
                            if(item.has("caseType")) {
                                findTextView(R.id.caseType).setText(Html.fromHtml("<b>Case type: </b>" + item.getString("caseType")));
                            }   else {
                                getView().findViewById(R.id.caseTypehold).setVisibility(View.GONE);
                            }
                            if(item.has("impact")) {
                                findTextView(R.id.impact).setText(Html.fromHtml("<b>Impact: </b>" + item.getString("impact")));
                            }   else {
                                getView().findViewById(R.id.impacthold).setVisibility(View.GONE);
                            }
                            if(item.has("srResolutionComment")) {
                                findTextView(R.id.srResolutionComment).setText(Html.fromHtml("<b>Resolution Remarks: </b>" + item.getString("srResolutionComment")));
                            }   else {
                                getView().findViewById(R.id.srResolutionCommenthold).setVisibility(View.GONE);
                            }
                            // getJSONArray throws when "inputs" is absent, which ends this handler
                            // after the header fields are filled; the exception is printed below.
                            JSONArray inputs = item.getJSONArray("inputs");
                            LinearLayout inpcon = findLinearLayout(R.id.inpcon);
                            inpcon.setVisibility(View.VISIBLE);
                            // With two inputs, the first card goes straight into the inpcon
                            // layout, the loop then appends wrapper one to it and the second card
                            // goes inside that wrapper; after the last pass an empty wrapper two
                            // is left at the end.
                            for (int j = 0; j < inputs.length(); j++) {
                                // optJSONObject gives null for a non-object element, and the
                                // getString calls below then throw, stopping the loop.
                                JSONObject input = inputs.optJSONObject(j);
                                LinearLayout scon = getScon(inpcon);
                                // Header row with a random 10-character id and the caption
                                // "userBin: userName on modifiedDt" taken from the input itself; a
                                // tap on it goes to hideUnhideListener.
                                RelativeLayout row = createRow(scon,G.randomStr(10),input.getString("userBin") + ": " +input.getString("userName") + " on "  + input.getString("modifiedDt"), " ",true,null,null,R.drawable.dghome,null);
                                row.setOnClickListener(hideUnhideListener);
                                // getCon always appends to the layout with id inpcon, not to the
                                // current variable, so each new wrapper is a direct child of that
                                // layout.
                                inpcon = getCon(R.id.inpcon);
                                // Every key of the input is checked; userBin, userName and
                                // modifiedDt have no label in fieldLabels and so get no row of
                                // their own.
                                Iterator<?> keys = input.keys();
                                while (keys.hasNext()) {
                                    String k = keys.next().toString();
                                    // getString turns non-string values such as numbers into text.
                                    String v = input.getString(k);
                                    String kv = "";
                                    if(fieldLabels.has(k)){
                                        kv = fieldLabels.getString(k);
                                    }
                                    // Keys without a label leave kv as "", so this test skips
                                    // them; a one-character label would be skipped as well.
                                    if(kv.length()>1) {
                                        createRow(scon, "", kv, v, true, null, null,R.drawable.dbbookmark,1);
                                    }
                                }
                            }
                        } else if(item.has("lsiNo")){
                            ((Main) getActivity()).isApp4ListDetails = true;
                            // Same panel as the nsr branch but without the inputs section;
                            // resetDetails has already emptied inpcon, so cards from an earlier
                            // nsr entry do not remain.
                            getView().findViewById(R.id.svl).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.app4list).setVisibility(View.GONE);
                            resetDetails();
                            if(item.has("lsiNo")) {
                                findTextView(R.id.lsiNo).setText(Html.fromHtml("<b>LSI No: </b>" + item.getString("lsiNo")));
                            } else {
                                getView().findViewById(R.id.lsiNohold).setVisibility(View.GONE);
                            }
                            if(item.has("srNo")) {
                                findTextView(R.id.srNo).setText(Html.fromHtml("<b>SR No: </b>" + item.getString("srNo")));
                            }   else {
                                getView().findViewById(R.id.srNohold).setVisibility(View.GONE);
                            }
                            if(item.has("srDt")) {
                                findTextView(R.id.srDt).setText(Html.fromHtml("<b>SR Date: </b>" + item.getString("srDt")));
                            }   else {
                                getView().findViewById(R.id.srDthold).setVisibility(View.GONE);
                            }
                            if(item.has("srType")) {
                                findTextView(R.id.srType).setText(Html.fromHtml("<b>Type: </b>" + item.getString("srType")));
                            }   else {
                                getView().findViewById(R.id.srTypehold).setVisibility(View.GONE);
                            }
                            if(item.has("srSubType")) {
                                    findTextView(R.id.srSubType).setText(Html.fromHtml("<b>Sub type: </b>" + item.getString("srSubType")));
                            }   else {
                                getView().findViewById(R.id.srSubTypehold).setVisibility(View.GONE);
                            }
                            if(item.has("srSummary")) {
                                findTextView(R.id.srSummary).setText(Html.fromHtml("<b>Summary: </b>" + item.getString("srSummary")));
                            }   else {
                                getView().findViewById(R.id.srSummaryhold).setVisibility(View.GONE);
                            }
                            if(item.has("srStatus")) {
                                findTextView(R.id.srStatus).setText(Html.fromHtml("<b>Status: </b>" + item.getString("srStatus")));
                            }   else {
                                getView().findViewById(R.id.srStatushold).setVisibility(View.GONE);
                            }
                            if(item.has("source")) {
                                findTextView(R.id.srsource).setText(Html.fromHtml("<b>Source: </b>" + item.getString("source")));
                            }   else {
                                getView().findViewById(R.id.srsourcehold).setVisibility(View.GONE);
                            }
                            if(item.has("caseType")) {
                                findTextView(R.id.caseType).setText(Html.fromHtml("<b>Case type: </b>" + item.getString("caseType")));
                            }   else {
                                getView().findViewById(R.id.caseTypehold).setVisibility(View.GONE);
                            }
                            if(item.has("impact")) {
                                    findTextView(R.id.impact).setText(Html.fromHtml("<b>Impact: </b>" + item.getString("impact")));
                            }   else {
                                getView().findViewById(R.id.impacthold).setVisibility(View.GONE);
                            }
                            if(item.has("srResolutionComment")) {
                                findTextView(R.id.srResolutionComment).setText(Html.fromHtml("<b>Resolution Remarks: </b>" + item.getString("srResolutionComment")));
                            }   else {
                                getView().findViewById(R.id.srResolutionCommenthold).setVisibility(View.GONE);
                            }
                        } else if(item.has("lsi")){
                            ((Main) getActivity()).showLSIDetails(item.toString());
                        }
                    } catch(Exception e){
                        // A failure in any branch is printed and the tap otherwise ignored;
                        // changes made before the failure stay on screen.
                        e.printStackTrace();
                    }
                }
            });
        } catch(Exception e){
        }
    }

    /**
     * Casts without checking, so the id must name a TextView in this view; this helper and
     * findLinearLayout need getView() to be non-null.
     */
    private TextView findTextView(int resId){
        return (TextView) getView().findViewById(resId);
    }

    private LinearLayout findLinearLayout(int resId){
        return (LinearLayout) getView().findViewById(resId);
    }

    private void resetDetails() {
        // Holders that the click branches may hide; a holder added to the layout must be listed
        // here or it stays hidden after the first entry that lacks its field.
        int[] holds = {R.id.lsiNohold, R.id.srNohold, R.id.srDthold, R.id.srTypehold, R.id.srSubTypehold, R.id.srSummaryhold, R.id.srStatushold, R.id.srsourcehold, R.id.caseTypehold, R.id.impacthold, R.id.srResolutionCommenthold};
        for (int id : holds) {
            getView().findViewById(id).setVisibility(View.VISIBLE);
        }
        // Removes the input cards and wrappers, including the trailing empty wrapper left by the
        // loop.
        findLinearLayout(R.id.inpcon).removeAllViews();
    }
    /**
     * Public so other code can return from details to the list; it calls getView() and
     * getActivity() directly, so the fragment needs a view and must be attached to a Main.
     */
    public void showList(){
        ((Main) getActivity()).isApp4ListDetails = false;
        getView().findViewById(R.id.svl).setVisibility(View.GONE);
        getView().findViewById(R.id.app4list).setVisibility(View.VISIBLE);
    }

    /**
     * Appends an empty vertical LinearLayout to the layout with the given id and returns it; any
     * failure, such as the id not being a LinearLayout, returns null instead of throwing.
     */
    private LinearLayout getCon(int parentId) {
        try {
            LinearLayout con = new LinearLayout(getActivity());
            con.setOrientation(LinearLayout.VERTICAL);
            findLinearLayout(parentId).addView(con);
            return con;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Inflating with a null root drops the template's own layout params, so full width,
     * wrap-content height and margins of 8 converted with G.dpToPx are set here before the card
     * joins parent.
     */
    private LinearLayout getScon(LinearLayout parent) {
        LinearLayout con = (LinearLayout) (getActivity().getLayoutInflater().inflate(R.layout.template_detailscon,null));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(G.dpToPx(8,getActivity()),G.dpToPx(8,getActivity()),G.dpToPx(8,getActivity()),G.dpToPx(8,getActivity()));
        con.setLayoutParams(lp);
        parent.addView(con);
        return con;
    }
    /**
     * Shared by every input header row created in the nsr branch.
     */
    private View.OnClickListener hideUnhideListener = new View.OnClickListener() {
        public void onClick(View v) {
            try{
                // Hides the keyboard through the details fragment before changing the layout.
                hideKeyboard();
                LinearLayout parent = (LinearLayout) v.getParent();
                // Expects the clicked view's parent to be a LinearLayout whose child at index 1 is
                // a LinearLayout; any other shape throws a ClassCastException or
                // NullPointerException, which is printed and ignored.
                LinearLayout l = (LinearLayout) parent.getChildAt(1);
                // Switches between VISIBLE and GONE; a body that is INVISIBLE becomes VISIBLE.
                l.setVisibility(l.getVisibility() == View.VISIBLE ? View.GONE:View.VISIBLE);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    };
}
