/*
 * Fragment that renders one page of a task or menu list inside the host Main activity's pager; the
 * mode argument picks the page, and G.app together with the user's role decides what each mode
 * means. init runs once and fills data from the in-memory task list G.tasks, or from
 * G.dataCustomers, G.app10Data and G.data21Companies, in one of three ways: fixed menu tiles,
 * filtered and annotated task rows, or a background loader (getApp4Data, getApp8Data,
 * getApp10Data, getApp16Data, getApp21Data) that builds a new list and posts it to the adapter
 * through handler. The item click listener maps each tapped row to a pager page, a dialog, a
 * browser or web view, or Main.showDetails. Dialog results come back through static callback slots
 * on G, so each slot is assigned before its dialog is used. The search watchers and filter dialogs
 * added in init call the loaders again with the current query and status filter.
 */
package in.gida.konnect.Frags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import in.gida.konnect.Adapters.HomeTaskAdapter;
import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.NetworkCallback;
import in.gida.konnect.NetworkHandler;
import in.gida.konnect.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppList extends Fragment {
    /**
     * Bound to R.id.homeList in init; the adapter built later is attached to it.
     */
    ListView list;
    /**
     * Created either at the end of init or by the first posted result of a background loader;
     * after that the loaders only call updateData on it. The app4 and app21 search watchers reload
     * only once it exists, so typing before the first load finishes does nothing.
     */
    HomeTaskAdapter homeTaskAdapter;
    /**
     * Rows currently shown. The loaders replace the whole list rather than editing it. The click
     * listener reads data.get(position), so it must hold the same rows, in the same order, as the
     * adapter.
     */
    ArrayList<JSONObject> data;
    /**
     * Created in init on the thread that runs init, which is the main thread when init is reached
     * from onActivityCreated. Worker threads post their UI work through it.
     */
    Handler handler;
    /**
     * Stays -1 until onCreateView reads the "mode" argument. Its meaning differs per G.app and,
     * for app21, per role; for example, the same accounts menu is mode 2 for role r410 and mode 3
     * for other roles.
     */
    int mode = -1;
    /**
     * Set to the search box just before hideKeyboard runs; hideKeyboard clears it again.
     */
    EditText curEdit;
    /**
     * Makes init run once, because init also adds listeners and TextWatchers, and a second pass
     * would stack duplicate watchers on the same search box.
     */
    boolean isInit = false;
    /**
     * Remembers whether the app21 filter panel a21filtercon is open; the faqbtn click flips it.
     */
    boolean a21FilterVisible=false;
    /**
     * Labels that show the selected competitor and product filters; initApp21Filters sets them up.
     */
    TextView a21comp,a21prod;
    /**
     * Current app21 filter selections. Both stay null until initApp21Filters runs, and
     * getApp21Data reads their size, so the app21 branch of init calls initApp21Filters before its
     * first getApp21Data call.
     */
    ArrayList<String>  competitorFilters,productFilters;
    /**
     * Choice lists that are offered in the list dialogs for the two filters.
     */
    JSONArray cfArr,pfArr;

    /**
     * The framework re-creates fragments through this no-argument constructor, so any setup has to
     * go through the arguments bundle instead.
     */
    public AppList() {

    }

    /**
     * The mode goes into the arguments bundle rather than a field, so it survives the fragment
     * being re-created. For example, newInstance(2) gives a fragment whose onCreateView sets mode
     * to 2.
     */
    public static final AppList newInstance(int mode) {
        AppList f = new AppList();
        // The Bundle capacity of 1 is only a size hint for the single "mode" entry.
        Bundle bdl = new Bundle(1);
        bdl.putInt("mode", mode);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the container is only used for layout parameters, and
        // the framework attaches the view itself.
        View v=inflater.inflate(R.layout.frag_app,container,false);
        // Requires that the fragment was built by newInstance, because getArguments() returns null
        // otherwise and this call would throw.
        mode=getArguments().getInt("mode");
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after the view exists, which init needs because it calls getView().
        super.onActivityCreated(savedInstanceState);
        // init may return without doing anything here, if G.app is still null; isInit then stays
        // false, so a later public call to init() can still build the list.
        init();
    }

    public void init() {
        // All three conditions must hold. isInit is set first so that an exception later in init
        // still cannot cause a second pass.
        if (!isInit && getView() != null && G.app != null) {
            isInit = true;
            handler = new Handler();
            // Asks G.dbh.getTasks() only when G.tasks is null; every branch below reads G.tasks
            // directly.
            if (G.tasks == null) {
                G.dbh.getTasks();
            }
            list = getView().findViewById(R.id.homeList);
            data = new ArrayList<>();
            // A tap on the empty-state panel calls G.getAppTasks. The app21 empty message set at
            // the end of init tells the user to tap here to refresh. Any exception from the call
            // is ignored.
            getView().findViewById(R.id.nodata).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        G.getAppTasks.call();
                    } catch (Exception x) {
                    }
                }
            });
            // Item clicks are handled here. Each branch either acts and returns, or falls through
            // to the shared detail handling at the end. Branches are tried in order, so an earlier
            // match hides later ones.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The search box is set as curEdit and the keyboard is hidden before
                        // anything opens on top of this list.
                        curEdit = getView().findViewById(R.id.search);
                        hideKeyboard();
                        JSONObject o = data.get(position);

                        // getString("a") throws for a row without "a". The outer catch then ends
                        // the whole click, so every row reaching this handler needs the key.
                        if(o.getString("a").equals("app21")) {
                            try{
                                JSONObject ms = new JSONObject();
                                // The click-stream label includes the pager title. For role r410
                                // the title at the row's position is used; for other roles the
                                // title at position plus one is used.
                                ms.put("e1", "app|konnect|B2BIndirectSales page|" + (G.user.app21Role.equals("r410") ? ((Main)getActivity()).pager2.getAdapter().getPageTitle(position) : ((Main)getActivity()).pager2.getAdapter().getPageTitle(position+1)) + "|list- " + o.getString("t"));
                                ms.put("pname", "app|konnect|B2BIndirectSales page");
                                // The event time is stored in epoch milliseconds. Any failure
                                // while building or sending this event is ignored, so logging
                                // never stops the navigation below.
                                ms.put("nt", new Date().getTime());
                                ((Main) getActivity()).updateClickStream(ms);
                            }catch(Exception a){}
                        }

                        if (o.has("a") && o.getString("a").equals("app10") && mode == 0) {
                            if (o.has("type")) {
                                if (o.getInt("type") == 1) {
                                    ((Main) getActivity()).showDetails(o);
                                } else {
                                    int i = o.getInt("type") - (G.user.app10Role.equals("r145")?1:0);
                                    ((Main) getActivity()).pager2.setCurrentItem(i - 1, true);
                                }
                                // Returning here keeps the tile from reaching the shared detail
                                // handling at the end.
                                return;
                            }
                        } else if (o.has("a") && o.getString("a").equals("app12") && mode == 0) {
                            // type 7 opens messages, types 4, 5, 6 and 9 go to fixed pages, type
                            // 14 goes to page 1 and type 10 to page 6.
                            if (o.getInt("type") == 7) {
                                ((Main) getActivity()).showMessages(null);
                                return;
                            } else if (o.getInt("type") == 4) {
                                ((Main) getActivity()).pager2.setCurrentItem(1, true);
                                return;
                            } else if (o.getInt("type") == 5) {
                                ((Main) getActivity()).pager2.setCurrentItem(2, true);
                                return;
                            } else if (o.getInt("type") == 6) {
                                ((Main) getActivity()).pager2.setCurrentItem(3, true);
                                return;
                            } else if (o.getInt("type") == 9) {
                                ((Main) getActivity()).pager2.setCurrentItem(2, true);
                                return;
                            } else if (o.getInt("type") == 11) {
                                // Type 11 asks for a mobile number. The positive callback is set
                                // before showInputDialog, and when it runs it reads the entered
                                // text from G.onDialogPositiveCBData.
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        try {
                                            String mobile = G.onDialogPositiveCBData;
                                            // The number must be non-null, at least 10 characters
                                            // long and accepted by G.valPh. For example, "98765"
                                            // fails the length test and shows the invalid-number
                                            // dialog without any network call.
                                            if (mobile == null || mobile.length() < 10 || !G.valPh(mobile)) {
                                                ((Main) getActivity()).showDialog(R.string.invalidinput, R.string.invalidnumbermsg, R.string.close, null);
                                            } else {
                                                JSONObject pdata = new JSONObject();
                                                pdata.put("fun", "app12SendMyAirtelLink");
                                                pdata.put("mobile", mobile);
                                                // The wait dialog is shown after execute, and
                                                // onComplete dismisses it. A null result is treated
                                                // as no connectivity, "fail" as a send error, and
                                                // anything else as success.
                                                new NetworkHandler().execute(pdata, new NetworkCallback() {
                                                    @Override
                                                    public void onComplete(String result) {
                                                        ((Main) getActivity()).dismissDialog();
                                                        int close = R.string.close;
                                                        if (result == null) {
                                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, close, null);
                                                        } else if (result.equals("fail")) {
                                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a12smserr, close, null);
                                                        } else {
                                                            ((Main) getActivity()).showDialog(R.string.smssent, R.string.a12smssent, close, null);
                                                        }
                                                    }
                                                });
                                                ((Main) getActivity()).showDialog(R.string.wait, R.string.a12smswait, null, null);
                                            }
                                        } catch (Exception E) {
                                        }
                                        // Nothing reads the callable's return value here, so null
                                        // is returned on every path.
                                        return null;
                                    }
                                };
                                ((Main) getActivity()).showInputDialog(R.string.mobilenumber, R.string.myairtelmsg, R.string.sendlink, R.string.cancel, R.string.mobilenumber, "", "number");
                                return;
                            } else if (o.getInt("type") == 14) {
                                ((Main) getActivity()).pager2.setCurrentItem(1, true);
                                return;
                            } else if (o.getInt("type") == 10) {
                                ((Main) getActivity()).pager2.setCurrentItem(6, true);
                                return;
                            } else if (o.getInt("type") == 15) {
                                // Type 15 toggles attendance, and only for a logged-in user. The
                                // slot depends on the hour: before 14:00 the "firstAttendance" key
                                // is used, otherwise "secondAttendance". Each key holds the last
                                // day it was marked, in dd-MM-yyyy form.
                                if (G.user != null && G.isLoggedIn) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(new Date());
                                    String type = (cal.get(Calendar.HOUR_OF_DAY) < 14) ? "firstAttendance" : "secondAttendance";
                                    String lastPresent = G.sp.getString(type, null);
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                                    // present is true when the slot has never been marked or was
                                    // last marked on another day, and then this tap starts
                                    // attendance. For example, at 10:30 with firstAttendance
                                    // already holding today's date, present is false and the
                                    // action becomes "firstAttendanceStop".
                                    final boolean present = (lastPresent == null || !lastPresent.equals(sdf.format(new Date())));
                                    final String key = type;
                                    // Callbacks are chained: confirm dialog, then positive
                                    // callback, then location request, then onLocationFound or
                                    // onNoLocationFound. Both location callbacks are assigned
                                    // before getLocation is called, so a quick location result
                                    // still finds them.
                                    G.onDialogPositiveCB = new Callable<JSONObject>() {
                                        @Override
                                        public JSONObject call() throws Exception {
                                            G.onLocationFound = new Callable() {
                                                @Override
                                                public Object call() throws Exception {
                                                    ((Main) getActivity()).dismissDialog();
                                                    JSONObject data = new JSONObject();
                                                    // The action name joins the slot key with Start or
                                                    // Stop, for example "secondAttendanceStart".
                                                    // Latitude, longitude and accuracy come from
                                                    // G.currentLocation, which has to be set by the time
                                                    // onLocationFound runs.
                                                    data.put("action", key + (present ? "Start" : "Stop"));
                                                    data.put("lat", G.currentLocation.getLatitude());
                                                    data.put("lng", G.currentLocation.getLongitude());
                                                    data.put("acc", G.currentLocation.getAccuracy());
                                                    // Nothing is sent when app12Role is null. A start
                                                    // goes through takeSelfie with this payload; a stop
                                                    // is saved directly by saveAttendance with the flag
                                                    // true.
                                                    if (G.user.app12Role != null) {
                                                        if (present) {
                                                            ((Main) getActivity()).takeSelfie(data);
                                                        } else {
                                                            ((Main) getActivity()).saveAttendance(data, G.user, true);
                                                        }
                                                    }
                                                    return null;
                                                }
                                            };
                                            // When no location is found, the waiting dialog is
                                            // replaced by a message with OK and Cancel.
                                            G.onNoLocationFound = new Callable() {
                                                @Override
                                                public Object call() throws Exception {
                                                    ((Main) getActivity()).dismissDialog();
                                                    ((Main) getActivity()).showDialog(R.string.noloctit, R.string.nolocmsg, R.string.ok, R.string.cancel);
                                                    return null;
                                                }
                                            };
                                            ((Main) getActivity()).getLocation();
                                            ((Main) getActivity()).showDialog(R.string.waitgpstit, R.string.waitgpsmsg, null, null);
                                            return null;
                                        }
                                    };
                                    ((Main) getActivity()).showDialog(R.string.confirm, (present ? R.string.attendanceconfirm : R.string.attendancestopconfirm), R.string.confirm, R.string.cancel);
                                }
                                // The return is reached even when the user is not logged in, so an
                                // attendance tile never falls through to showDetails.
                                return;
                            } else if (o.getInt("type") == 18) {
                                // Types 18 and 19 open fixed web addresses with ACTION_VIEW. If no
                                // app can handle the intent, startActivity throws, and the outer
                                // catch ends the click.
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.installer-cert.example/adminpanel/index.php/dashboard/login")));
                                return;
                            } else if (o.getInt("type") == 19) {
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://yuvaratna.telco-group.example/telcolightningchamps")));
                                return;
                            } else {
                                o.getInt("type");
                            }
                        } else if (o.has("a") && o.getString("a").equals("app12") && mode == 1) {
                            if (o.getInt("type") == 4) {
                                ((Main) getActivity()).pager2.setCurrentItem(2, true);
                                return;
                            } else if (o.getInt("type") == 5) {
                                ((Main) getActivity()).pager2.setCurrentItem(4, true);
                                return;
                            } else if (o.getInt("type") == 6) {
                                ((Main) getActivity()).pager2.setCurrentItem(5, true);
                                return;
                            } else if (o.getInt("type") == 9) {
                                ((Main) getActivity()).pager2.setCurrentItem(3, true);
                                return;
                            }
                        } else if (o.has("a") && o.getString("a").equals("app17")) {
                            if (o.has("type")) {
                                if (o.getInt("type") == 1 || o.getInt("type") == 2 || o.getInt("type") == 3) {
                                    ((Main) getActivity()).pager2.setCurrentItem(o.getInt("type"), true);
                                    return;
                                } else if (o.getInt("type") == 4) {
                                    // When no etoken is stored, string concatenation appends the
                                    // text "null" to the URL. G.testServer selects which of the
                                    // two base addresses is used.
                                    String etoken = G.sp.getString("etoken", null);
                                    G.webViewURL = (G.testServer ? "http://10.5.246.48/homes/s2s/lead?appId=app17&source=KONNECT" : "http://www.telco.example/homes/s2s/lead?appId=app17&source=KONNECT").concat("&token=" + etoken);
                                    ((Main) getActivity()).showWebApp();
                                } else {
                                    ((Main) getActivity()).showDialog(R.string.alert, "Please open eCAF App to punch the customer\u2019s One Telco order.", R.string.confirm, null);
                                }
                            } else {
                                // While G.app17Stop is set, only SR rows flagged "ertp" can be
                                // opened; any other row gets the error dialog instead. The flag is
                                // set while building the app17 list.
                                if (o.has("ertp") || !G.app17Stop) {
                                    ((Main) getActivity()).showDetails(o);
                                } else {
                                    ((Main) getActivity()).showDialog(R.string.error, "Please update ERT for pending SR(s) first", R.string.close, null);
                                }
                            }
                            return;
                        } else if (o.has("a") && o.getString("a").equals("app20")) {
                            if (o.has("type")) {
                                ((Main) getActivity()).pager2.setCurrentItem(o.getInt("type"), true);
                                return;
                            } else {
                                boolean g = false;
                                String lastPresent = G.sp.getString("attendance", null);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                                final boolean present = (lastPresent == null || !lastPresent.equals(sdf.format(new Date())));
                                // attendance is not enforced on the dev and test servers
                                if (!(G.devServer || G.testServer)) g = present;
                                // When attendance is enforced and not yet marked today, only tasks
                                // whose "bin" is exactly "INFRA RE Ready" can be opened; a task
                                // with no "bin" is blocked as well. The has("bin") test inside the
                                // parentheses repeats the one before it.
                                if (g && (!o.has("bin") || (o.has("bin") && !o.getString("bin").equals("INFRA RE Ready")))) {
                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a20aterr, R.string.confirm, null);
                                    return;
                                }
                            }
                        }else if (o.getString("a").equals("app21") && ((mode == 0 && (o.getInt("type") == 14 || o.getInt("type") == 16 || o.getInt("type") == 8 || o.getInt("type") == 5 || o.getInt("type") == 10 || o.getInt("type") == 24 || o.getInt("type") == 11 || o.getInt("type") == 9 || o.getInt("type") == 13 || o.getInt("type") == 18)) || o.getInt("type") == 19 || o.getInt("type") == 20 || (o.getInt("type") == 23) || ((G.user.app21Role!= null && !G.user.app21Role.equals("r410") && mode == 3) || mode == 2) && (o.getInt("type") == 1 || o.getInt("type") == 2 ||o.getInt("type")==15 ||o.getInt("type")==17) || (o.getInt("type")==12) || ((G.user.app21Role!= null && !G.user.app21Role.equals("r410") && mode == 5) || mode == 4) && (o.getInt("type") == 3) || (o.getInt("type") == 4 || o.getInt("type") == 7 || o.getInt("type") == 21 || o.getInt("type") == 25))) {
                            // Type 8 hands off to app21OpenCBSMT, which checks the login over the
                            // network before launching another app.
                            if(o.getInt("type")==8){
                                app21OpenCBSMT();
                            }else if(o.getInt("type")==12) {
                                // The list dialog is opened through a post, so it shows after this
                                // click handler has returned. The list callback is set before the
                                // dialog is shown, and the chosen entry, "Learning" or "Customer
                                // Data", is passed to showMessages.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        G.onDialogListCB = new Callable<JSONObject>() {
                                            @Override
                                            public JSONObject call() throws Exception {
                                                ((Main) getActivity()).showMessages(G.onDialogListCBData);
                                                return null;
                                            }
                                        };
                                        try {
                                            ((Main) getActivity()).showListDialog(R.string.select, null, R.string.close, new JSONArray("[\"Learning\",\"Customer Data\"]").toString(), null);
                                        } catch (JSONException e) {
                                        }

                                    }
                                });
                            }else {
                                if (o.getInt("type") == 5) {
                                    if ((G.user.app21Role != null && G.user.app21Role.equals("r410")) || !G.app.equals("app21")) {
                                        ((Main) getActivity()).pager2.setCurrentItem(1, true);
                                    } else {
                                        ((Main) getActivity()).pager2.setCurrentItem(2, true);
                                    }
                                } else if (o.getInt("type") == 21) {
                                    if ((G.user.app21Role != null && G.user.app21Role.equals("r410")) || !G.app.equals("app21")) {
                                        ((Main) getActivity()).pager2.setCurrentItem(3, true);
                                    } else {
                                        ((Main) getActivity()).pager2.setCurrentItem(4, true);
                                    }

                                } else if (o.getInt("type") == 13) {
                                    if ((G.user.app21Role != null && G.user.app21Role.equals("r410")) || !G.app.equals("app21")) {
                                        ((Main) getActivity()).pager2.setCurrentItem(2, true);
                                    } else {
                                        ((Main) getActivity()).pager2.setCurrentItem(3, true);
                                    }

                                } else if (o.getInt("type") == 14) {
                                    if ((G.user.app21Role != null && G.user.app21Role.equals("r410")) || !G.app.equals("app21")) {
                                        ((Main) getActivity()).pager2.setCurrentItem(4, true);
                                    } else {
                                        ((Main) getActivity()).pager2.setCurrentItem(5, true);
                                    }

                                } else if (o.getInt("type") == 18) {
                                    if ((G.user.app21Role != null && G.user.app21Role.equals("r410")) || !G.app.equals("app21")) {
                                        ((Main) getActivity()).pager2.setCurrentItem(5, true);
                                    } else {
                                        ((Main) getActivity()).pager2.setCurrentItem(6, true);
                                    }

                                } else if (o.getInt("type") == 19) {
                                    ((Main)getActivity()).launchLearnPro();
                                } else if (o.getInt("type") == 25) {
                                    ((Main) getActivity()).launchPotentialCustomer();
                                } else if (o.getInt("type") == 20) {
                                    // Page pairs for the two layouts, r410 first and other roles
                                    // second: type 21 opens 3 or 4, type 13 opens 2 or 3, type 14
                                    // opens 4 or 5, type 18 opens 5 or 6, type 20 opens 6 or 7.
                                    if ((G.user.app21Role != null && G.user.app21Role.equals("r410")) || !G.app.equals("app21")) {
                                        ((Main) getActivity()).pager2.setCurrentItem(6, true);
                                    } else {
                                        ((Main) getActivity()).pager2.setCurrentItem(7, true);
                                    }
                                } else if (o.getInt("type") == 22) {
                                    // The web view gets the stored etoken as a query parameter.
                                    // Main.showWebApp opens whatever address is in G.webViewURL.
                                    G.webViewURL = "https://www.telco.example/business/b2b/acquisition/track-order?token=" + G.sp.getString("etoken", null);
                                    ((Main) getActivity()).showWebApp();
                                } else if (o.getInt("type") == 23) {
                                    // Type 23 opens a fixed address with ACTION_VIEW, in the same
                                    // way as the app12 types 18 and 19.
                                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://iwin.telco-world.example")));
                                } else if (o.getInt("type") == 15 && (G.app.equals("app21") && (G.user.app21Role != null && !G.user.app21Role.equals("r410") && mode == 3) || mode == 2)) {
                                    // Reached for type 15 when this is app21 with a non-r410 role
                                    // on mode 3, or on mode 2 for any role; it opens page 9 or 10.
                                    if ((G.user.app21Role != null && G.user.app21Role.equals("r410")) || !G.app.equals("app21")) {
                                        ((Main) getActivity()).pager2.setCurrentItem(9, true);
                                    } else {
                                        ((Main) getActivity()).pager2.setCurrentItem(10, true);
                                    }
                                } else if (o.getInt("type") == 1 && (G.app.equals("app21") && (G.user.app21Role != null && !G.user.app21Role.equals("r410") && mode == 3) || (G.user.app21Role.equals("r410") && mode == 2))) {
                                    // Type 1 on the accounts menu (r410 on mode 2, other roles on
                                    // mode 3) opens page 7 or 8. Types 2, 17, 3 and 7 below follow
                                    // the same two-layout pattern.
                                    if ((G.user.app21Role != null && G.user.app21Role.equals("r410")) || !G.app.equals("app21")) {
                                        ((Main) getActivity()).pager2.setCurrentItem(7, true);
                                    } else {
                                        ((Main) getActivity()).pager2.setCurrentItem(8, true);
                                    }
                                } else if (o.getInt("type") == 2 && (G.app.equals("app21") && (G.user.app21Role != null && !G.user.app21Role.equals("r410") && mode == 3) || (G.user.app21Role.equals("r410") && mode == 2))) {
                                    // Type 2 opens page 8 or 9.
                                    if ((G.user.app21Role != null && G.user.app21Role.equals("r410")) || !G.app.equals("app21")) {
                                        ((Main) getActivity()).pager2.setCurrentItem(8, true);
                                    } else {
                                        ((Main) getActivity()).pager2.setCurrentItem(9, true);
                                    }
                                } else if (o.getInt("type") == 17 && (G.app.equals("app21") && (G.user.app21Role != null && !G.user.app21Role.equals("r410") && mode == 3) || (G.user.app21Role.equals("r410") && mode == 2))) {
                                    // Type 17 opens page 10 or 11.
                                    if ((G.user.app21Role != null && G.user.app21Role.equals("r410")) || !G.app.equals("app21")) {
                                        ((Main) getActivity()).pager2.setCurrentItem(10, true);
                                    } else {
                                        ((Main) getActivity()).pager2.setCurrentItem(11, true);
                                    }
                                } else if (o.getInt("type") == 3 && (G.app.equals("app21") && (G.user.app21Role != null && !G.user.app21Role.equals("r410") && mode == 5) || (G.user.app21Role.equals("r410") && mode == 4))) {
                                    // Type 3 is the appointments menu (r410 on mode 4, other roles
                                    // on mode 5) and opens page 11 or 12.
                                    if ((G.user.app21Role != null && G.user.app21Role.equals("r410")) || !G.app.equals("app21")) {
                                        ((Main) getActivity()).pager2.setCurrentItem(11, true);
                                    } else {
                                        ((Main) getActivity()).pager2.setCurrentItem(12, true);
                                    }
                                } else if (o.getInt("type") == 7 && (G.app.equals("app21") && (G.user.app21Role != null && !G.user.app21Role.equals("r410") && mode == 5) || (mode == 4))) {
                                    // Type 7 matches on mode 4 for any role, or on mode 5 for a
                                    // non-r410 app21 role, and opens page 12 or 13.
                                    if ((G.user.app21Role != null && G.user.app21Role.equals("r410")) || !G.app.equals("app21")) {
                                        ((Main) getActivity()).pager2.setCurrentItem(12, true);
                                    } else {
                                        ((Main) getActivity()).pager2.setCurrentItem(13, true);
                                    }
                                } else {
                                    // Everything else here is a company or lead row. A row in
                                    // "Quotation" status that has both showLeo and leoId opens a
                                    // web view instead of the detail screen; the address is leoURL
                                    // when present, otherwise a fixed default base, followed by
                                    // platform, leadId and token parameters.
                                    if (o.has("status") && o.getString("status").equals("Quotation") && o.has("showLeo") && o.has("leoId")) {
                                        String etoken = getActivity().getSharedPreferences("in.gida.konnect.sferp", Context.MODE_PRIVATE).getString("etoken", null);

                                        G.webViewURL = (o.has("leoURL") ? o.getString("leoURL") : "http://203.0.113.10/leo-pricing").concat("?platform=konnect&androidCallfunc=Android&leadId=" + o.getString("id") + "&token=" + etoken);
                                        ((Main) getActivity()).resetPager();
                                        ((Main) getActivity()).showWebApp();
                                    } else {
                                        ((Main) getActivity()).showDetails(o);
                                    }
                                }
                            }
                            // Every app21 row caught by the big condition returns here, so none of
                            // them reaches the shared handling below.
                            return;
                        } else if (o.has("a") && o.getString("a").equals("app4") && o.has("type") && o.getInt("type") == 9) {
                            ((Main) getActivity()).showMessages(null);
                            return;
                        } else {
                            // app4 rows: a type-9 tile, just above, opens messages and returns.
                            // The others are changed before the shared handling: type 10 gets
                            // rank=1, type 12 gets sr=1 and view=1, and on mode 10 the row's type
                            // is set to 14. Type 11 opens a fixed web page and returns.
                            if (o.has("a") && o.getString("a").equals("app4") && o.has("type") && o.getInt("type") == 10) {
                                o.put("rank", 1);
                            } else if (o.has("a") && o.getString("a").equals("app4") && o.has("type") && o.getInt("type") == 11) {
                                // Type 11 opens a web view at a fixed address and returns without
                                // going through the ERT check.
                                G.webViewURL = "https://www.telco.example/business/enterprise-hub/data/raise-sr";
                                ((Main) getActivity()).showWebApp();
                                return;
                            } else if (o.has("a") && o.getString("a").equals("app4") && o.has("type") && o.getInt("type") == 12) {
                                // These flags are written into the row object itself. That object
                                // is the same one held in G.tasks or G.dataCustomers, so the
                                // change stays after the click.
                                o.put("sr", 1);
                                o.put("view", 1);
                            } else if (mode == 10 && (o.has("a") && o.getString("a").equals("app4"))) {
                                o.put("type", 14);
                            } else {
                                // app4 and app21 rows on mode 0 that reach this point are menu
                                // tiles, and the pager goes to the page equal to the type. For
                                // example, the app4 "Retention" tile, type 4, opens page 4.
                                if (o.has("a") && ((o.getString("a").equals("app4") && mode == 0) || (o.getString("a").equals("app21") && mode == 0))) {
                                    ((Main) getActivity()).pager2.setCurrentItem(o.getInt("type"), true);
                                    return;
                                }
                            }
                        }
                        // Because mode 10 writes type 14 into the shared customer object, every
                        // other app4 mode removes it again here before the detail screen opens.
                        if (o.has("a") && o.getString("a").equals("app4") && mode != 10 && o.has("type") && o.getInt("type") == 14) {
                            o.remove("type");
                        }

                        // G.app17Stop is checked here for every app, not just app17. If it was
                        // last left true, only rows carrying "ertp" open their details.
                        if (o.has("ertp") || !G.app17Stop) {
                            if(o.has("a") && o.getString("a").equals("app21") && o.has("status") && o.getString("status").equals("Quotation") && o.has("showLeo") && o.has("leoId")){
                                String etoken = G.sp.getString("etoken", null);
                                G.webViewURL = (o.has("leoURL") ? o.getString("leoURL") : "http://203.0.113.10/leo-pricing").concat("?platform=konnect&androidCallfunc=Android&leadId=" + o.getString("id") + "&token=" + etoken);
                                ((Main) getActivity()).resetPager();
                                ((Main) getActivity()).showWebApp();
                            }else {
                                ((Main) getActivity()).showDetails(o);
                            }
                        } else {
                            ((Main) getActivity()).showDialog(R.string.error, "Please update ERT for pending SR(s) first", R.string.close, null);
                        }
                    } catch (Exception E) {
                        // Any exception, such as a missing key, a null activity or no activity to
                        // handle an intent, ends the click after its stack trace is printed.
                        E.printStackTrace();
                    }
                }
            });
            // This try covers the whole list build. One exception anywhere stops the build before
            // the adapter is set, and the stack trace is printed.
            try {
                // app1: each task of this app gets "dist", the distance in metres from
                // G.currentLocation, which DComparator uses for sorting on mode 1. Which page a
                // task appears on depends on whether it has "apt", "cocp" and "pv".
                if (G.app.equals("app1")) {
                    for (int i = 0; i < G.tasks.size(); i++) {
                        if (G.tasks.get(i).getString("a").equals(G.app)) {
                            JSONObject o = G.tasks.get(i);
                            // Location.distanceBetween writes the distance into results[0]. When
                            // there is no current location, or the task has no "lat", the distance
                            // is 0, and such tasks sort first by distance.
                            float[] results = new float[1];
                            if (G.currentLocation != null && o.has("lat")) {
                                Location.distanceBetween(G.currentLocation.getLatitude(), G.currentLocation.getLongitude(), o.getDouble("lat"), o.getDouble("lng"), results);
                            } else {
                                results[0] = 0;
                            }
                            o.put("dist", results[0]);
                            // Users whose app1Type is "Both" get five pages: 0 = neither apt nor
                            // cocp nor pv, 1 = apt without cocp, 2 = cocp without apt, 3 = both, 4
                            // = pv. Any other type gets three pages: 0 = no apt and no pv, 1 =
                            // apt, 2 = pv.
                            if (G.user.app1Type.equals("Both")) {
                                if (!o.has("apt") && !o.has("cocp") && mode == 0 && !o.has("pv")) {
                                    data.add(o);
                                } else if (o.has("apt") && !o.has("cocp") && mode == 1) {
                                    data.add(o);
                                } else if (!o.has("apt") && o.has("cocp") && mode == 2) {
                                    data.add(o);
                                } else if (o.has("apt") && o.has("cocp") && mode == 3) {
                                    data.add(o);
                                } else if (o.has("pv") && mode == 4) {
                                    data.add(o);
                                }
                            } else {
                                if (!o.has("apt") && mode == 0 && !o.has("pv")) {
                                    data.add(o);
                                } else if (o.has("apt") && mode == 1) {
                                    data.add(o);
                                } else if (o.has("pv") && mode == 2) {
                                    data.add(o);
                                }
                            }
                        }
                    }
                } else if (G.app.equals("app2") || G.app.equals("app3") || G.app.equals("app18")) {
                    // app2, app3 and app18 share this branch: distance, an alert line, then mode 0
                    // for tasks without "apt" and mode 1 for tasks with it.
                    for (int i = 0; i < G.tasks.size(); i++) {
                        if (G.tasks.get(i).getString("a").equals(G.app)) {
                            JSONObject o = G.tasks.get(i);
                            float[] results = new float[1];
                            if (G.currentLocation != null && o.has("lat"))
                                Location.distanceBetween(G.currentLocation.getLatitude(), G.currentLocation.getLongitude(), o.getDouble("lat"), o.getDouble("lng"), results);
                            else {
                                results[0] = 0;
                            }
                            o.put("dist", results[0]);
                            // Alert example: an app2 task with "cd", "pm" and stype "Walk-in" gets
                            // "Documents Uploaded, Payment made, Walk-in". A task with only stype
                            // gets "Source Type- Walk-in", because that prefix is used only when
                            // the text is still empty.
                            String alert = "";
                            if (o.has("cd") && o.getString("cd") != null) {
                                alert = "Documents Uploaded";
                            }
                            if (G.app.equals("app2") && o.has("pm") && o.getString("pm") != null) {
                                alert += (alert.length() > 0 ? ", " : "") + "Payment made";
                            }
                            if (o.has("stype")) {
                                alert += (alert.length() > 0 ? ", " : "Source Type- ") + o.getString("stype");
                            }
                            // "alert" is written only when there is text. A task with none keeps
                            // whatever "alert" it already had.
                            if (alert.length() > 0) o.put("alert", alert);
                            if (!G.tasks.get(i).has("apt") && mode == 0) {
                                data.add(o);
                            } else if (G.tasks.get(i).has("apt") && mode == 1) {
                                data.add(o);
                            }
                        }
                    }
                } else if (G.app.equals("app4")) {
                    // The app4 search row shows on every page except the menu. getApp4Data builds
                    // the list on a worker thread, and the watcher runs it again after each edit
                    // once the adapter exists.
                    if (mode != 0) {
                        getView().findViewById(R.id.searchhold).setVisibility(View.VISIBLE);
                    }
                    ((EditText) getView().findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                if (homeTaskAdapter != null)
                                    getApp4Data(s == null ? "" : s.toString());
                            } catch (Exception e) {
                            }
                        }
                    });
                    // The FAQ button sends the "app4GetFAQs" request and shows a downloading
                    // dialog, which onComplete dismisses. A null result shows the connectivity
                    // message, "fail" shows an internal error, and anything else is passed to
                    // Main.showFAQ.
                    getView().findViewById(R.id.faqbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                JSONObject pdata = new JSONObject();
                                pdata.put("fun", "app4GetFAQs");
                                new NetworkHandler().execute(pdata, new NetworkCallback() {
                                    @Override
                                    public void onComplete(String result) {
                                        ((Main) getActivity()).dismissDialog();
                                        int close = R.string.close;
                                        if (result == null) {
                                            ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, close, null);
                                        } else if (result.equals("fail")) {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, close, null);
                                        } else {
                                            try {
                                                ((Main) getActivity()).showFAQ(result);
                                            } catch (Exception a) {
                                            }
                                        }
                                    }
                                });
                                ((Main) getActivity()).showDialog(R.string.downloading, R.string.downloadingmsg, null, null);
                            } catch (Exception l) {
                            }
                        }
                    });
                    getApp4Data("");
                    return;
                } else if (G.app.equals("app6")) {
                    // app6 page rules by role. r76: mode 0 = no "aptr", mode 1 = with "aptr". r63:
                    // mode 0 = neither "disconnect" nor "b2bDelivery", mode 1 = "disconnect", mode
                    // 2 = "b2bDelivery". r62: the same, using "dpr" in place of "disconnect".
                    // Other roles see every app6 task on every page.
                    for (int i = 0; i < G.tasks.size(); i++) {
                        if (G.tasks.get(i).getString("a").equals(G.app)) {
                            JSONObject o = G.tasks.get(i);
                            // If the role check throws, for example because app6Role is null, the
                            // exception is ignored and the task is still added.
                            try {
                                if (G.user.app6Role.equals("r76")) {
                                    if ((mode == 0 && o.has("aptr")) || (mode == 1 && !o.has("aptr"))) {
                                        continue;
                                    }
                                } else if (G.user.app6Role.equals("r63")) {
                                    if ((mode == 0 && (o.has("disconnect") || o.has("b2bDelivery"))) || (mode == 1 && !o.has("disconnect")) || (mode == 2 && !o.has("b2bDelivery"))) {
                                        continue;
                                    }
                                } else if (G.user.app6Role.equals("r62")) {
                                    if ((mode == 0 && (o.has("dpr") || o.has("b2bDelivery"))) || (mode == 1 && !o.has("dpr"))) {
                                        continue;
                                    }
                                    if (mode == 2 && !o.has("b2bDelivery")) {
                                        continue;
                                    }
                                }
                            } catch (Exception e) {
                            }
                            data.add(o);
                        }
                    }
                } else if (G.app.equals("app7")) {
                    // app7: mode 0 shows tasks without "fd", mode 1 shows tasks with "fd", and any
                    // other mode shows all app7 tasks.
                    for (int i = 0; i < G.tasks.size(); i++) {
                        if (G.tasks.get(i).getString("a").equals(G.app)) {
                            JSONObject o = G.tasks.get(i);
                            if ((mode == 1 && !o.has("fd")) || (mode == 0 && o.has("fd")))
                                continue;
                            data.add(o);
                        }
                    }
                } else if (G.app.equals("app8")) {
                    Collections.sort(G.tasks, new VDTComparator());
                    getApp8Data("");
                    getView().findViewById(R.id.searchhold).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.faqbtn).setVisibility(View.GONE);
                    ((EditText) getView().findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                getApp8Data(s == null ? "" : s.toString());
                            } catch (Exception e) {
                            }
                        }
                    });
                } else if (G.app.equals("app9")) {
                    // app9: role r114 never sees "Survey" tasks and role r118 sees only those.
                    // Mode 0 shows tasks without "apt" and mode 1 tasks with it.
                    for (int i = 0; i < G.tasks.size(); i++) {
                        if (G.tasks.get(i).getString("a").equals(G.app)) {
                            JSONObject o = G.tasks.get(i);
                            if ((G.user.app9Role.equals("r114") && o.getString("type").equals("Survey")) || G.user.app9Role.equals("r118") && !o.getString("type").equals("Survey")) {
                                continue;
                            }
                            if ((mode == 0 && o.has("apt")) || (mode == 1 && !o.has("apt")))
                                continue;
                            // The subtitle joins the deadline label with the pickup address
                            // "padd", or with "cadd" when "padd" is missing, separated by "<br>".
                            o.put("st", (o.has("apt") ? "SLA: " : "Deadline: ") + o.getString("vdt") + "<br>" + o.getString(o.has("padd") ? "padd" : "cadd"));
                            String alert = "";
                            // Alert parts are joined with " | ". For example, a task with "hvc"
                            // and pt "Prepaid" gets "High value customer | Prepaid SR".
                            if (o.has("hvc")) alert = "High value customer";
                            if (o.has("ent")) alert += (alert.length() > 0 ? " | " : "") + "Enterprise SR";
                            if (o.has("pt") && o.getString("pt").equals("Prepaid"))
                                alert += (alert.length() > 0 ? " | " : "") + "Prepaid SR";
                            if (alert.length() > 0) o.put("alert", alert);
                            data.add(o);
                        }
                    }
                } else if (G.app.equals("app10")) {
                    // For app10 roles r143, r144 and r145, mode 0 is a fixed menu and every other
                    // mode is filled by getApp10Data with live search. Any other role gets the
                    // appointment list in the else branch.
                    if (G.user.app10Role != null && (G.user.app10Role.equals("r143") || G.user.app10Role.equals("r144") || G.user.app10Role.equals("r145"))) {
                        if (mode != 0) {
                            getView().findViewById(R.id.searchhold).setVisibility(View.VISIBLE);
                        }
                        if (mode == 0) {
                            data.add(new JSONObject("{\"a\":\"app10\",\"t\":\"My KPIs\",\"type\":1,\"mode\":0}"));
                            if (G.user.app10Role.equals("r143") || G.user.app10Role.equals("r144")) {
                                data.add(new JSONObject("{\"a\":\"app10\",\"t\":\"My TSMs\",\"type\":2,\"mode\":0}"));
                            }
                            data.add(new JSONObject("{\"a\":\"app10\",\"t\":\"B2C Agencies\",\"type\":3,\"mode\":0}"));
                            data.add(new JSONObject("{\"a\":\"app10\",\"t\":\"MDU Agencies\",\"type\":4,\"mode\":0}"));
                            data.add(new JSONObject("{\"a\":\"app10\",\"t\":\"Retailers\",\"type\":5,\"mode\":0}"));
                            data.add(new JSONObject("{\"a\":\"app10\",\"t\":\"Customer Audits\",\"type\":6,\"mode\":0}"));
                        } else {
                            getApp10Data("");
                            getView().findViewById(R.id.faqbtn).setVisibility(View.GONE);
                            ((EditText) getView().findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    try {
                                        getApp10Data(s == null ? "" : s.toString());
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    } else {
                        // Non-menu app10 roles: "as" and "ae" are parsed as appointment start and
                        // end. A task whose dates or fields fail to parse is skipped by the inner
                        // catch.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
                        SimpleDateFormat sdfd = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                        String currentDateTime = sdfd.format(new Date());
                        Date ct = new Date();
                        for (int i = 0; i < G.tasks.size(); i++) {
                            if (G.tasks.get(i).getString("a").equals(G.app)) {
                                try {
                                    JSONObject o = G.tasks.get(i);
                                    String st = sdfd.format(sdf.parse(o.getString("as")));
                                    o.put("t", o.getString("oid") + ": " + o.getString("cn"));
                                    o.put("st", o.getString("ad"));
                                    o.put("alert", "Apt: " + o.getString("as") + " to " + o.getString("ae"));
                                    // df is the whole number of seconds until "ae". For example,
                                    // an end two hours from now gives about 7200, so an "Assigned"
                                    // task goes to mode 0. Mode 1 takes every other status, plus
                                    // "Assigned" or "Dispatched" tasks with less than an hour
                                    // left.
                                    double df = (sdf.parse(o.getString("ae")).getTime() - new Date().getTime()) / 1000;
                                    if (mode == 0 && (o.getString("status").equals("Assigned") || o.getString("status").equals("Dispatched")) && df > 3600) {
                                        data.add(o);
                                    } else if (mode == 1 && (!(o.getString("status").equals("Assigned") || o.getString("status").equals("Dispatched")) || (df < 3600))) {
                                        data.add(o);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } else if (G.app.equals("app12")) {
                    // app12 modes 0, 1 and 6 are fixed menus. All other modes filter app12 tasks
                    // by "type" and the status "sts".
                    if (mode == 0) {
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"Attendance\",\"type\":15,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"Leads\",\"type\":14,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"Open Network\",\"type\":16,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"Get Certified\",\"type\":18,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"Telco Lightning Champs\",\"type\":19,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"Messages\",\"type\":7,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"Work Orders\",\"type\":10,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"Dashboard\",\"type\":8,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"SMS Telco Apps Link\",\"type\":11,\"mode\":\"0\"}"));
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"One Home\",\"type\":12,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"Help\",\"type\":20,\"mode\":0}"));
                    } else if (mode == 1) {
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"New Lead\",\"type\":17,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"Open Leads\",\"type\":9,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"Follow-up Leads\",\"type\":4,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"Closed Leads\",\"type\":5,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"Dropped Leads\",\"type\":6,\"mode\":0}"));
                    } else if (mode == 6) {
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"Work Orders\",\"type\":10,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app12\",\"t\":\"Work Order Status\",\"type\":13,\"mode\":0}"));
                    } else {
                        for (int i = 0; i < G.tasks.size(); i++) {
                            if (G.tasks.get(i).getString("a").equals(G.app)) {
                                JSONObject a12o = G.tasks.get(i);
                                // Type-6 tasks appear only on mode 4.
                                if (a12o.getInt("type") == 6) {
                                    if (mode == 4) {
                                        data.add(a12o);
                                    }
                                    continue;
                                }
                                // For types 3 and 17: "Dropped" goes to mode 5, "Closed" to mode
                                // 4, and open tasks go to mode 3 without "fd17" or to mode 2 with
                                // it.
                                if (a12o.getInt("type") == 3 || a12o.getInt("type") == 17) {
                                    if (a12o.getString("sts").equals("Dropped") && mode == 5) {
                                        data.add(a12o);
                                    } else if (a12o.getString("sts").equals("Closed") && mode == 4) {
                                        data.add(a12o);
                                    } else if (!a12o.has("fd17") && !a12o.getString("sts").equals("Closed") && !a12o.getString("sts").equals("Dropped") && mode == 3) {
                                        data.add(a12o);
                                    } else if (a12o.has("fd17") && !a12o.getString("sts").equals("Closed") && !a12o.getString("sts").equals("Dropped") && mode == 2) {
                                        data.add(a12o);
                                    }
                                } else {
                                    // For other types an empty or missing "sts" never shows
                                    // anywhere, because the condition below first requires a
                                    // non-empty status.
                                    String status = (a12o.has("sts") ? a12o.getString("sts") : "");
                                    // Worked out, this keeps: on mode 2, tasks without "noEdit";
                                    // on mode 3, type-2 tasks with "noEdit", no "cdt" and a status
                                    // outside Not Interested, Closed, Rejected, Ordered, Order
                                    // Cancelled and Installed; on mode 5, tasks with "noEdit" and
                                    // "cdt" whose status is in that set; on mode 4 and any other
                                    // mode, every task with a status. For example, a type-2
                                    // "noEdit" task in "Ordered" with "cdt" appears on mode 5.
                                    if (status.length() >= 1 && (mode != 2 || !a12o.has("noEdit")) && (a12o.has("noEdit") || (mode != 3 && mode != 5)) && (mode != 3 || (!status.equals("Not Interested") && !status.equals("Closed") && !status.equals("Rejected") && !status.equals("Ordered") && !status.equals("Order Cancelled") && !status.equals("Installed"))) && (mode != 5 || (status.equals("Not Interested") || status.equals("Closed") || status.equals("Rejected") || status.equals("Ordered") || status.equals("Order Cancelled") || status.equals("Installed"))) && (mode != 3 || (a12o.has("noEdit") && a12o.getInt("type") == 2)) && ((mode == 3 && (!a12o.has("noEdit") || a12o.getInt("type") != 2 || a12o.has("cdt") || (a12o.has("sts") && a12o.getString("sts").equals("Closed")))) ? (a12o.has("sts") && a12o.getString("sts").equals("Ordered")) : (mode != 5 || a12o.has("cdt")))) {
                                        data.add(a12o);
                                    }
                                }
                            }
                        }
                    }
                } else if (G.app.equals("app14")) {
                    // app14: role r225 splits tasks by "apt" into modes 0 and 1. Other roles use
                    // five pages: "new" for mode 0, then the first of "asg", "apt", "hold" or
                    // "cndt" for modes 1 to 4.
                    for (int i = 0; i < G.tasks.size(); i++) {
                        if (G.tasks.get(i).getString("a").equals(G.app)) {
                            JSONObject o = G.tasks.get(i);
                            float[] results = new float[1];
                            if (G.currentLocation != null && o.has("lat"))
                                Location.distanceBetween(G.currentLocation.getLatitude(), G.currentLocation.getLongitude(), o.getDouble("lat"), o.getDouble("lng"), results);
                            else {
                                results[0] = 0;
                            }
                            o.put("dist", results[0]);
                            String alert = (o.has("stype") ? "Source Type: " + o.getString("stype") : "");
                            if (alert.length() > 0) o.put("alert", alert);
                            if (G.user.app14Role.equals("r225")) {
                                if (!G.tasks.get(i).has("apt") && mode == 0) {
                                    data.add(o);
                                } else if (G.tasks.get(i).has("apt") && mode == 1) {
                                    data.add(o);
                                }
                            } else {
                                // This is a separate if, not part of the else-if chain below, so
                                // the "new" test never stops a task from also appearing on one of
                                // the later pages.
                                if (G.tasks.get(i).has("new") && mode == 0) {
                                    data.add(o);
                                }
                                if (G.tasks.get(i).has("asg") && mode == 1) {
                                    data.add(o);
                                } else if (G.tasks.get(i).has("apt") && mode == 2) {
                                    data.add(o);
                                } else if (G.tasks.get(i).has("hold") && mode == 3) {
                                    data.add(o);
                                } else if (G.tasks.get(i).has("cndt") && mode == 4) {
                                    data.add(o);
                                }
                            }
                        }
                    }
                } else if (G.app.equals("app16")) {
                    Collections.sort(G.tasks, new VDTComparator());
                    getApp16Data("");
                    getView().findViewById(R.id.searchhold).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.faqbtn).setVisibility(View.GONE);
                    ((EditText) getView().findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                getApp16Data(s == null ? "" : s.toString());
                            } catch (Exception e) {
                            }
                        }
                    });
                } else if (G.app.equals("app17")) {
                    // app17 mode 0 and mode 3 are menus. Every other mode lists SR tasks sorted by
                    // vdtn, each with a title, status line and alert, and sets the ERT flags the
                    // click handler checks.
                    if (mode == 0) {
                        data.add(new JSONObject("{\"a\":\"app17\",\"t\":\"Pending Tasks\",\"type\":1,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app17\",\"t\":\"Proactive Tickets\",\"type\":2,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app17\",\"t\":\"Serve To Sell\",\"type\":3,\"mode\":0}"));
                    }else if(mode == 3){
                        data.add(new JSONObject("{\"a\":\"app17\",\"t\":\"One Telco Plan- New Postpaid\",\"type\":4,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app17\",\"t\":\"One Telco Plan- Others\",\"type\":5,\"mode\":0}"));
                    } else {
                        Collections.sort(G.tasks, new dVDTComparator());
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
                        if (mode == 0) G.app17Stop = false;
                        // Counts SR tasks whose "ertp" flag is set during this pass.
                        int ertCount = 0;
                        for (int i = 0; i < G.tasks.size(); i++) {
                            JSONObject o = G.tasks.get(i);
                            float[] results = new float[1];
                            if (o.getString("a").equals("app17")) {
                                if (G.currentLocation != null && o.has("lat"))
                                    Location.distanceBetween(G.currentLocation.getLatitude(), G.currentLocation.getLongitude(), o.getDouble("lat"), o.getDouble("lng"), results);
                                else {
                                    results[0] = 0;
                                }
                                o.put("t", "SR: " + o.getString("sr"));
                                o.put("st", o.getString("status") + ": Appointment Time" + o.getString("ast"));
                                String alert = "Finish by: " + o.getString("vdt");
                                if (o.has("jio"))
                                    alert += (alert.length() > 0 ? " | " : "") + "Jio RSU. Handle with care.";
                                if (o.has("priority"))
                                    alert += (alert.length() > 0 ? " | " : "") + o.getString("priority");
                                if (o.has("aemp"))
                                    alert += (alert.length() > 0 ? " | " : "") + "Telco Employee";
                                if (o.has("srsrc"))
                                    alert += (alert.length() > 0 ? " | " : "") + "SR Source: " + o.getString("srsrc");
                                // SLA passed more than 30 minutes ago and no future ERT set
                                if (o.has("sla") && sdf.parse(o.getString("sla")).getTime() < new Date().getTime() - 1800000) {
                                    // Worked example: with "sla" at 10:00 and the time now 10:45,
                                    // the SLA is more than 30 minutes past. A task with no "ert",
                                    // or an "ert" already in the past, then gets ertp=true and
                                    // "Please update ERT" in its alert. Any other task has the
                                    // flag removed, so it does not carry over from an earlier
                                    // build.
                                    if (!o.has("ert") || sdf.parse(o.getString("ert")).getTime() < new Date().getTime()) {
                                        o.put("ertp", true);
                                        ertCount++;
                                        alert += (alert.length() > 0 ? " | " : "") + "Please update ERT";
                                    } else {
                                        o.remove("ertp");
                                    }
                                } else {
                                    o.remove("ertp");
                                }
                                o.put("alert", alert);
                                // Mode 1 shows tasks without "isPro" and mode 2 shows only "isPro"
                                // tasks. The ERT flag above is still set on tasks skipped here.
                                if ((mode == 1 && o.has("isPro")) || (mode == 2 && !o.has("isPro"))) {
                                    continue;
                                }
                                data.add(o);
                            }
                            // A positive count sets G.app17Stop and reports how many SRs need an
                            // update. A count of zero clears G.app17Stop.
                            if (ertCount > 0) {
                                G.app17Stop = true;
                                ((Main) getActivity()).showDialog(R.string.error, "Please update ERT for " + ertCount + " SR(s)", R.string.close, null);
                            } else {
                                G.app17Stop = false;
                            }
                        }

                        // An empty mode-1 list sets G.emptyPdTask. The next mode-2 build with rows
                        // then shows the pending count once and clears the flag, so the alert
                        // follows only an empty mode-1 build.
                        if(mode == 1 && data!=null && data.size()==0){
                            G.emptyPdTask = true;
                        }
                        if(mode == 2 && data!=null && data.size()!=0 && G.emptyPdTask){
                            ((Main) getActivity()).showDialog(R.string.alert, "You have " + data.size() + " Proactive Tickets pending.", R.string.close, null);
                            G.emptyPdTask=false;
                        }
                    }
                } else if (G.app.equals("app19")) {
                    // app19 goes through all of G.tasks without checking "a". Mode 0 shows rows
                    // without "ast" and mode 1 rows with it.
                    for (int i = 0; i < G.tasks.size(); i++) {
                        JSONObject o = G.tasks.get(i);
                        float[] results = new float[1];
                        if (G.currentLocation != null && o.has("lat"))
                            Location.distanceBetween(G.currentLocation.getLatitude(), G.currentLocation.getLongitude(), o.getDouble("lat"), o.getDouble("lng"), results);
                        else {
                            results[0] = 0;
                        }
                        o.put("t", "Order: " + o.getString("cid"));
                        o.put("st", o.getString("status") + ": " + o.getString("ad"));
                        o.put("alert", "Finish by: " + o.getString("vdt"));
                        if ((mode == 0 && o.has("ast")) || (mode == 1 && !o.has("ast"))) {
                            continue;
                        }
                        data.add(o);
                    }
                } else if (G.app.equals("app20")) {
                    // app20 modes 0 to 5 are menus whose tile types 6 to 16 are the same numbers
                    // as the list modes handled below. The click handler opens the page equal to
                    // the type.
                    if (mode == 0) {
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"Feasibility\",\"type\":1,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"Infra\",\"type\":2,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"Install\",\"type\":3,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"Testing\",\"type\":4,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"Assurance\",\"type\":5,\"mode\":0}"));
                    } else if (mode == 1) {
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"Pending Appointments\",\"type\":6,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"Tasks\",\"type\":7,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"BTS Tasks\",\"type\":8,\"mode\":0}"));
                    } else if (mode == 2) {
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"Pending Appointments\",\"type\":9,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"Tasks\",\"type\":10,\"mode\":0}"));
                    } else if (mode == 3) {
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"Pending Appointments\",\"type\":11,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"Tasks\",\"type\":12,\"mode\":0}"));
                    } else if (mode == 4) {
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"Pending Appointments\",\"type\":13,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"Tasks\",\"type\":14,\"mode\":0}"));
                    } else if (mode == 5) {
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"Pending Appointments\",\"type\":15,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app20\",\"t\":\"Tasks\",\"type\":16,\"mode\":0}"));
                    } else {
                        for (int i = 0; i < G.tasks.size(); i++) {
                            if (G.tasks.get(i).getString("a").equals(G.app)) {
                                JSONObject o = G.tasks.get(i);
                                o.put("t", o.getString("cn") + " (" + o.getString("mob") + ")");
                                float[] results = new float[1];
                                if (G.currentLocation != null && o.has("lat"))
                                    Location.distanceBetween(G.currentLocation.getLatitude(), G.currentLocation.getLongitude(), o.getDouble("lat"), o.getDouble("lng"), results);
                                else {
                                    results[0] = 0;
                                }
                                o.put("dist", results[0]);
                                // Modes by "bin": "DEPLY GA Ready" uses 6 (no "apt"), 7 ("apt")
                                // and 8 (one row per selected BTS). "INFRA RE Ready" uses 9 and
                                // 10, "INSTALL Ready" 11 and 12, "CPE INSTALLATION & TESTING" 13
                                // and 14. Tasks with no "bin" use 15 and 16.
                                if (o.has("bin")) {
                                    if (o.getString("bin").equals("DEPLY GA Ready")) {
                                        if (mode == 8 && o.has("selectedBTS")) {
                                            for (int j = 0; j < o.getJSONArray("selectedBTS").length(); j++) {
                                                // Each BTS row is a copy made through toString, so
                                                // setting "t" and "sbts" leaves the stored task
                                                // alone. For example, selectedBTS ["B1","B2"] gives
                                                // two rows titled with the same order id and BTS Id-
                                                // B1 or B2.
                                                JSONObject ob = new JSONObject(o.toString());
                                                ob.put("t", "Order Id- " + o.getString("oid") + " ," + "BTS Id- " + o.getJSONArray("selectedBTS").getString(j));
                                                ob.put("sbts", o.getJSONArray("selectedBTS").getString(j));
                                                data.add(ob);
                                            }
                                        } else if (mode == 6 && !o.has("apt")) {
                                            data.add(o);
                                        } else if (mode == 7 && o.has("apt")) {
                                            data.add(o);
                                        }
                                    } else if (o.getString("bin").equals("INFRA RE Ready")) {
                                        if (mode == 9 && !o.has("apt")) {
                                            data.add(o);
                                        } else if (mode == 10 && o.has("apt")) {
                                            data.add(o);
                                        }
                                    } else if (o.getString("bin").equals("INSTALL Ready")) {
                                        if (mode == 11 && !o.has("apt")) {
                                            data.add(o);
                                        } else if (mode == 12 && o.has("apt")) {
                                            data.add(o);
                                        }
                                    } else if (o.getString("bin").equals("CPE INSTALLATION & TESTING")) {
                                        if (mode == 13 && !o.has("apt")) {
                                            data.add(o);
                                        } else if (mode == 14 && o.has("apt")) {
                                            data.add(o);
                                        }
                                    }
                                } else {
                                    if (mode == 15 && !o.has("apt")) {
                                        data.add(o);
                                    } else if (mode == 16 && o.has("apt")) {
                                        data.add(o);
                                    }
                                }
                            }
                        }
                    }
                } else if (G.app.equals("app21")) {
                    // app21 menus: mode 0 is the main menu; accounts, appointments and tools are
                    // modes 2, 4 and 6 for role r410 and modes 3, 5 and 7 for other roles. Every
                    // other mode is a company list built by getApp21Data. "Potential Customers"
                    // appears only for roles other than r410.
                    ArrayList<JSONObject> tl = new ArrayList<>();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
                    if (mode == 0) {
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"Hot Leads\",\"type\":5,\"mode\":0}"));
                        if(!G.user.app21Role.equals("r410")){
                            data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"Potential Customers\",\"type\":25,\"mode\":0}"));
                        }
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"Create Lead\",\"type\":13,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"My Leads\",\"type\":21,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"Appointments\",\"type\":14,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"My Orders\",\"type\":18,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"Dashboard\",\"type\":16,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"AB Learning Academy\",\"type\":19,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"iWIN – HRMS\",\"type\":23,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"Help\",\"type\":20,\"mode\":0}"));
                    } else if (((G.user.app21Role.equals("r410") && mode == 2) || (!G.user.app21Role.equals("r410") && mode == 3))) {
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"My Accounts\",\"type\":1,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"My Competitors\",\"type\":2,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"Connected Buildings\",\"type\":15,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"Feasible Buildings\",\"type\":17,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"New Account\",\"type\":10,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"Change/Upgrade Order\",\"type\":24,\"mode\":0}"));
                    } else if (((G.user.app21Role.equals("r410") && mode == 4) || (!G.user.app21Role.equals("r410") && mode == 5))) {
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"Today's Appointments\",\"type\":3,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"Appointments\",\"type\":7,\"mode\":0}"));
                    } else if (((G.user.app21Role.equals("r410") && mode == 6) || (!G.user.app21Role.equals("r410") && mode == 7))) {
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"Map\",\"type\":9,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"Documents\",\"type\":12,\"mode\":0}"));
                        data.add(new JSONObject("{\"a\":\"app21\",\"t\":\"Help Contacts\",\"type\":11,\"mode\":0}"));
                    } else {
                        // On list pages the search row and status filter button are shown. faqbtn
                        // is visible only on mode 2 and becomes the toggle for the competitor and
                        // product panel.
                        getView().findViewById(R.id.searchhold).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.showfilter).setVisibility(View.VISIBLE);
                        ImageView b = (ImageView) getView().findViewById(R.id.faqbtn);
                        b.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);

                        // Must come before the first getApp21Data call, because the loader reads
                        // the size of competitorFilters and productFilters.
                        initApp21Filters();
                        b.setImageResource(R.drawable.dyboxes);
                        ((EditText) getView().findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    // The filter text in R.id.filtertext is passed along, so
                                    // searching keeps the current status filter.
                                    if (homeTaskAdapter != null)
                                        getApp21Data((s == null ? "" : s.toString()), ((TextView) getView().findViewById(R.id.filtertext)).getText().toString());
                                } catch (Exception e) {
                                }
                            }
                        });
                        // showListDialog is called before the callbacks are assigned. That works
                        // because they run only after a later user choice, and both must be
                        // assigned anew on every open, since other code also uses these static
                        // slots.
                        getView().findViewById(R.id.showfilter).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ((Main) getActivity()).showListDialog(R.string.select, R.string.clearstatus, R.string.close, "[\"Pending Locations\",\"Pending Feasibility\",\"Quotation\",\"Pending DOA Approval\",\"Order Pickup\"]",R.string.selectfilter);
                                G.onDialogListCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        getView().findViewById(R.id.filterbtn).setVisibility(View.VISIBLE);
                                        String s = ((TextView) getView().findViewById(R.id.filtertext)).getText().toString();
                                        String newS="";
                                        // toggles the selected status in the comma separated filter text
                                        if(s.equals("") || !s.contains(G.onDialogListCBData)){
                                            // Adds the chosen status, for example "" plus
                                            // "Quotation" gives "Quotation", and "Quotation" plus
                                            // "Order Pickup" gives "Quotation, Order Pickup".
                                            newS= s + (s.equals("")?"":", ") + G.onDialogListCBData;
                                        }else if(!s.equals("") && s.contains(G.onDialogListCBData)){
                                            // Removes a status that is already present. From
                                            // "Quotation, Order Pickup", choosing "Quotation"
                                            // takes out "Quotation, " and leaves "Order Pickup".
                                            // Choosing "Order Pickup" then leaves "", which hides
                                            // filterbtn.
                                            newS= s.replace((s.contains(",")?((s.contains(", "+G.onDialogListCBData))?(", "+G.onDialogListCBData):(G.onDialogListCBData+", ")):G.onDialogListCBData),"");
                                            if(newS.equals("")){
                                                getView().findViewById(R.id.filterbtn).setVisibility(View.GONE);
                                            }
                                        }else{
                                            newS= G.onDialogListCBData;
                                        }
                                        ((TextView) getView().findViewById(R.id.filtertext)).setText(newS);
                                        // Reloads with the current search text and the new status
                                        // filter.
                                        getApp21Data(((EditText) getView().findViewById(R.id.search)).getText().toString(), newS);
                                        return null;
                                    }
                                };
                                // The dialog's positive button (clearstatus) empties the status
                                // filter and reloads with only the search text.
                                G.onDialogPositiveCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        ((TextView)getView().findViewById(R.id.filtertext)).setText("");
                                        getView().findViewById(R.id.filterbtn).setVisibility(View.GONE);
                                        getApp21Data(((EditText) getView().findViewById(R.id.search)).getText().toString(), "");
                                        return null;
                                    }
                                };
                            }
                        });
                        getView().findViewById(R.id.a21track).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tracking page gets the etoken from the
                                // "in.gida.konnect.sferp" preferences; a missing token is appended
                                // as the text "null".
                                G.webViewURL = "https://www.telco.example/business/b2b/acquisition/track-order?token=" + getActivity().getSharedPreferences("in.gida.konnect.sferp", Context.MODE_PRIVATE).getString("etoken", null);
                                ((Main) getActivity()).showWebApp();
                            }
                        });
                        getView().findViewById(R.id.a21track2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Builds the request for another installed app: token (default
                                // "devServer" when none is stored), userId, appId "app21" and
                                // journey "cocp_inbox".
                                JSONObject obj = new JSONObject();
                                final SharedPreferences sp = getActivity().getSharedPreferences("in.gida.konnect.sferp", Context.MODE_PRIVATE);

                                try {
                                    obj.put("token", sp.getString("etoken", "devServer"));
                                    obj.put("userId", G.user.mobile);
                                    obj.put("userId", G.user.mobile);
                                    obj.put("appId", "app21");
                                    obj.put("journey", "cocp_inbox");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Looks up another app's launch intent. When it exists,
                                        // the encrypted request goes in "ecafReq" and the app is
                                        // started for a result with request code 666. When it
                                        // doesn't, the store page for that package opens.
                                        Intent cintent = ((Main) getActivity()).getPackageManager().getLaunchIntentForPackage("com.zalmevex.agilelab.eactivation");
                                        if (cintent != null) {
                                            cintent.putExtra("appName", "kconnect");
                                            try {
                                                cintent.putExtra("ecafReq", G.ecafEncrypt(obj.toString(), "ECAF_KEY_PLACEHOLDER"));
                                                // setFlags(0) clears the flags the launch intent
                                                // came with, including the FLAG_ACTIVITY_NEW_TASK
                                                // that getLaunchIntentForPackage adds.
                                                cintent.setFlags(0);
                                                ((Main) getActivity()).startActivityForResult(cintent, 666);
                                            } catch (Exception x) {
                                            }
                                        } else {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalmevex.agilelab.eactivation")));
                                        }
                                    }
                                });
                            }
                        });

                        // The first load uses an empty query and filter. The empty-state texts are
                        // replaced with the app21 account wording.
                        getApp21Data("", "");
                        ((TextView) getView().findViewById(R.id.nodatatitle)).setText(getResources().getString(R.string.noaccounts));
                        ((TextView) getView().findViewById(R.id.nodatamsg)).setText("Sorry, there are no accounts within " + 5 + " Km mapped to you." + " Please tap here to refresh the data");
                        ((ImageView) getView().findViewById(R.id.check)).setImageResource(R.drawable.question);
                        return;
                    }
                } else if (G.app.equals("app22")) {
                    // app22: role r456 splits tasks by "acceptedDt" (mode 0 without, mode 1 with)
                    // and r460 by "apd". Other roles see every app22 task on every page. The title
                    // is set only when "cn" exists.
                    for (int i = 0; i < G.tasks.size(); i++) {
                        if (G.tasks.get(i).getString("a").equals(G.app)) {
                            JSONObject o = G.tasks.get(i);
                            float[] results = new float[1];
                            if (G.currentLocation != null && o.has("lat"))
                                Location.distanceBetween(G.currentLocation.getLatitude(), G.currentLocation.getLongitude(), o.getDouble("lat"), o.getDouble("lng"), results);
                            else {
                                results[0] = 0;
                            }
                            if (o.has("cn")) {
                                o.put("t", "Retailer: " + o.getString("cn"));
                            }
                            o.put("st", "Status: " + o.getString("status"));
                            o.put("dist", results[0]);

                            if (G.user.app22Role.equals("r456")) {
                                if ((mode == 0 && o.has("acceptedDt")) || (mode == 1 && !o.has("acceptedDt"))) {
                                    continue;
                                }
                            } else if (G.user.app22Role.equals("r460")) {
                                if ((mode == 0 && o.has("apd")) || (mode == 1 && !o.has("apd"))) {
                                    continue;
                                }
                            }
                            data.add(o);
                        }
                    }
                } else if (G.app.equals("app23")) {
                    // app23: after sorting G.tasks by vdtn, mode 0 keeps "Cabling", mode 1
                    // "Installation" and mode 2 "Testing". Other modes keep every app23 task.
                    Collections.sort(G.tasks, new dVDTComparator());
                    for (int i = 0; i < G.tasks.size(); i++) {
                        JSONObject o = G.tasks.get(i);
                        float[] results = new float[1];
                        if (o.getString("a").equals("app23")) {
                            if (G.currentLocation != null && o.has("lat"))
                                Location.distanceBetween(G.currentLocation.getLatitude(), G.currentLocation.getLongitude(), o.getDouble("lat"), o.getDouble("lng"), results);
                            o.put("t", "Order ID: " + o.getString("wo"));
                            o.put("st", o.getString("status") + ": Appointment Time" + o.getString("adt"));
                            o.put("alert", "Finish by: " + o.getString("vdt"));
                            if ((mode == 0 && !o.getString("status").equals("Cabling")) || (mode == 1 && !o.getString("status").equals("Installation")) || (mode == 2 && !o.getString("status").equals("Testing"))) {
                                continue;
                            }
                            data.add(o);
                        }
                    }
                } else if (G.app.equals("app24")) {
                    // app24: mode 0 = not accepted, mode 1 = accepted with no "currSite", mode 2 =
                    // has "currSite", mode 3 = "isPrt". The last mode can overlap the others.
                    Collections.sort(G.tasks, new dVDTComparator());
                    for (int i = 0; i < G.tasks.size(); i++) {
                        JSONObject o = G.tasks.get(i);
                        if ((mode == 0 && !o.has("acceptDt")) || (mode == 1 && o.has("acceptDt") && !o.has("currSite")) || (mode == 2 && o.has("currSite")) || (mode == 3 && o.has("isPrt"))) {
                            o.put("t", "SR Number: " + o.getString("srn"));
                            o.put("st", "Appointment Time: " + o.getString("apt"));
                            o.put("alert", "Finish by: " + o.getString("vdt"));
                            if (o.getString("a").equals("app24")) {
                                data.add(o);
                            }
                        }
                    }
                } else if (G.app.equals("app25")) {
                    // app25 uses the same page rules as app24.
                    Collections.sort(G.tasks, new dVDTComparator());
                    for (int i = 0; i < G.tasks.size(); i++) {
                        JSONObject o = G.tasks.get(i);
                        if ((mode == 0 && !o.has("acceptDt")) || (mode == 1 && o.has("acceptDt") && !o.has("currSite")) || (mode == 2 && o.has("currSite")) || (mode == 3 && o.has("isPrt"))) {
                            o.put("t", "SR Number: " + o.getString("srn"));
                            o.put("st", "Appointment Time: " + o.getString("apt"));
                            o.put("alert", "Finish by: " + o.getString("vdt"));
                            if (o.getString("a").equals("app25")) {
                                data.add(o);
                            }
                        }
                    }
                } else if (G.app.equals("app27")) {
                    // app27: role r687 splits tasks by "apt" into modes 0 and 1; other roles see
                    // them all. The subtitle is built the same way as app9's.
                    for (int i = 0; i < G.tasks.size(); i++) {
                        if (G.tasks.get(i).getString("a").equals(G.app)) {
                            JSONObject o = G.tasks.get(i);
                            if (G.user.app27Role.equals("r687")) {
                                if ((mode == 0 && o.has("apt")) || (mode == 1 && !o.has("apt"))) {
                                    continue;
                                }
                            }

                            o.put("st", (o.has("apt") ? "SLA: " : "Deadline: ") + o.getString("vdt") + "<br>" + o.getString(o.has("padd") ? "padd" : "cadd"));
                            String alert = "";
                            if (o.has("hvc")) alert = "High value customer";
                            if (o.has("hz")) alert+= "Hard Optimization";
                            if (o.has("femto")) alert+= "Femto";
                            // "Enterprise SR" and "Prepaid SR" are added with a " | " separator
                            // only when the alert already has text.
                            if (o.has("ent")) alert += (alert.length() > 0 ? " | " : "") + "Enterprise SR";
                            if (o.has("pt") && o.getString("pt").equals("Prepaid"))
                                alert += (alert.length() > 0 ? " | " : "") + "Prepaid SR";
                            if (alert.length() > 0) o.put("alert", alert);
                            data.add(o);
                        }
                    }
                }

                // Final order: app12 modes 1 to 4 and all of app9 by vdtn. Any other app except
                // app4 is sorted by distance on mode 1. For example, rows with dist 1200 and 350
                // are shown as 350 first.
                if (G.app.equals("app12") && (mode == 1 || mode==2 ||mode==3 ||mode==4 )) {
                    Collections.sort(data, new VDTComparator());
                } else if (G.app.equals("app9")) {
                    Collections.sort(data, new VDTComparator());
                }else if(!G.app.equals("app4") && mode==1){
                    Collections.sort(data, new DComparator());
                }

                // The adapter is created over data, then yesdata or nodata is shown depending on
                // whether any rows were added.
                homeTaskAdapter = new HomeTaskAdapter(data, (Main) getActivity());
                list.setAdapter(homeTaskAdapter);
                getView().findViewById(R.id.yesdata).setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
                getView().findViewById(R.id.nodata).setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sorts ascending by "dist". If either row lacks it, getDouble throws and 1 is returned,
     * placing a after b.
     */
    public static class DComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            int i = 1;
            try {
                i = Double.compare(a.getDouble("dist"), b.getDouble("dist"));
            } catch (Exception e) {
            }
            return i;
        }
    }

    /**
     * Sorts ascending by the integer "vdtn"; for example 500 comes before 900. Returns 1 when
     * either row lacks the key or it isn't an int.
     */
    public static class VDTComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            int i = 1;
            try {
                i = Integer.compare(a.getInt("vdtn"), b.getInt("vdtn"));
            } catch (Exception e) {
            }
            return i;
        }
    }

    /**
     * Sorts ascending by "vdtn" under the same rule as VDTComparator.
     */
    public static class dVDTComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            int i = 1;
            try {
                i = Integer.compare(a.getInt("vdtn"), b.getInt("vdtn"));
            } catch (Exception e) {
            }
            return i;
        }
    }

    /**
     * Compares by "t", or by "cn" when "t" is absent, using String.compareTo, so it is
     * case-sensitive and "Zeta" sorts before "alpha". Returns 1 when a row has neither key.
     */
    public static class NComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject a, JSONObject b) {
            try {
                return ((a.has("t") ? a.getString("t") : a.getString("cn")).compareTo((b.has("t") ? b.getString("t") : b.getString("cn"))));
            } catch (Exception e) {
                return 1;
            }
        }
    }

    /**
     * Builds the app4 list for the current mode on a new thread, assigns it to data, and posts the
     * adapter update through handler. G.tasks and G.dataCustomers are read on this thread.
     */
    private void getApp4Data(final String query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<JSONObject> tl = new ArrayList<>();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
                    // On mode 0 the menu tiles are built, with a live count for the Notifications
                    // tile.
                    if (mode == 0) {

                        tl.add(new JSONObject("{\"a\":\"app4\",\"t\":\"My Accounts\",\"type\":1,\"mode\":0}"));
                        tl.add(new JSONObject("{\"a\":\"app4\",\"t\":\"Priority Tasks\",\"type\":2,\"mode\":0}"));
                        tl.add(new JSONObject("{\"a\":\"app4\",\"t\":\"Monthly Visits\",\"type\":3,\"mode\":0}"));
                        tl.add(new JSONObject("{\"a\":\"app4\",\"t\":\"Retention\",\"type\":4,\"mode\":0}"));
                        tl.add(new JSONObject("{\"a\":\"app4\",\"t\":\"Collections\",\"type\":5,\"mode\":0}"));
                        tl.add(new JSONObject("{\"a\":\"app4\",\"t\":\"Follow-ups\",\"type\":6,\"mode\":0}"));
                        // nc counts type 1 and type 4 tasks without "rddt". Type-4 tasks with
                        // "rddt" are deleted through G.dbh as the count is made. For example, type
                        // 1 without rddt, type 4 without rddt and type 4 with rddt give
                        // "Notifications (2)" and one deletion.
                        int nc = 0;
                        // Every task in G.tasks is read here, not only app4 ones. A task without
                        // an int "type" makes getInt throw, which ends the worker in the outer
                        // catch, and the list is left as it was.
                        for (int i = 0; i < G.tasks.size(); i++) {
                            JSONObject o = G.tasks.get(i);
                            int ty = o.getInt("type");
                            if (ty == 4 || ty == 1) {
                                if (o.has("rddt")) {
                                    if (ty == 4) {
                                        G.dbh.deleteTask(o.getLong("id"));
                                    }
                                } else {
                                    nc++;
                                }
                            }
                        }
                        JSONObject no = new JSONObject("{\"a\":\"app4\",\"t\":\"Notifications\",\"type\":7,\"mode\":0}");
                        no.put("t", "Notifications" + " (" + nc + ")");
                        tl.add(no);

                        tl.add(new JSONObject("{\"a\":\"app4\",\"t\":\"Today's Beats\",\"type\":8,\"mode\":0}"));
                        tl.add(new JSONObject("{\"a\":\"app4\",\"t\":\"Messages\",\"type\":9,\"mode\":0}"));
                        tl.add(new JSONObject("{\"a\":\"app4\",\"t\":\"Score Card\",\"type\":10,\"mode\":0}"));
                        tl.add(new JSONObject("{\"a\":\"app4\",\"t\":\"Self Care\",\"type\":14,\"mode\":0}"));
                        tl.add(new JSONObject("{\"a\":\"app4\",\"t\":\"Drafts\",\"type\":13,\"mode\":0}"));
                    } else {
                        // Mode 1 lists every customer in G.dataCustomers, optionally filtered by
                        // name.
                        if (mode == 1) {
                            Iterator it = G.dataCustomers.entrySet().iterator();
                            while (it.hasNext()) {
                                try {
                                    JSONObject o = (JSONObject) ((Map.Entry) it.next()).getValue();
                                    // The query is used as a regular expression, so "a.c" also
                                    // matches "abc". A pattern that won't compile throws, and this
                                    // per-entry catch then drops that entry.
                                    if (query.length() > 0) {
                                        if (!o.getString("cn").toLowerCase().matches(".*" + query.toString().toLowerCase() + ".*"))
                                            continue;
                                    }
                                    o.put("t", o.getString("cn"));
                                    String s = o.getString("ad");
                                    // The subtitle is the address, then CRLF, then the LOB list.
                                    // For example, ad "MG Road" with lobs ["Voice","Data"] gives
                                    // "MG Road\r\nLOBs: Voice, Data"; an empty address gives just
                                    // "LOBs: Voice, Data".
                                    String lobs = s + (s.length() > 0 ? "\r\n" : "") + "LOBs: ";
                                    JSONArray ja = o.getJSONArray("lobs");
                                    for (int j = 0; j < ja.length(); j++) {
                                        lobs += (j > 0 ? ", " : "") + ja.getString(j);
                                    }
                                    o.put("st", lobs);
                                    tl.add(o);
                                    // The alert counts this account's app4 tasks by "aid": type 5
                                    // as priority tasks, type 1 as churn requests, and any type 2
                                    // as the overdue-invoice note. For example, bw 3, two type-5
                                    // tasks and one type-1 task give "Monthly visit: week 3 | 2
                                    // priority tasks | 1 churn request".
                                    String alert = o.has("bw") ? "Monthly visit: week " + o.getInt("bw") : "";
                                    int pt = 0, ch = 0, pv = 0;
                                    for (int i = 0; i < G.tasks.size(); i++) {
                                        JSONObject t = G.tasks.get(i);
                                        if (t.getString("a").equals("app4")) {
                                            if (t.getString("aid").equals(o.getString("id"))) {
                                                if (t.getInt("type") == 5) {
                                                    pt++;
                                                } else if (t.getInt("type") == 1) {
                                                    ch++;
                                                } else if (t.getInt("type") == 2) {
                                                    pv = 1;
                                                }
                                            }
                                        }
                                    }
                                    if (pt > 0)
                                        alert += (alert.length() > 0 ? " | " : "") + pt + " priority task" + (pt > 1 ? "s" : "");
                                    if (ch > 0)
                                        alert += (alert.length() > 0 ? " | " : "") + ch + " churn request" + (ch > 1 ? "s" : "");
                                    if (pv > 0)
                                        alert += (alert.length() > 0 ? " | " : "") + " Invoices pending 60+ days";
                                    o.put("alert", alert);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Accounts are sorted by name, and the empty-state texts are switched
                            // to the accounts wording.
                            Collections.sort(tl, new NComparator());
                            ((TextView) getView().findViewById(R.id.nodatatitle)).setText(getResources().getString(R.string.noaccounts));
                            ((TextView) getView().findViewById(R.id.nodatamsg)).setText(getResources().getString(R.string.noaccountsmsg));
                            ((ImageView) getView().findViewById(R.id.check)).setImageResource(R.drawable.question);
                        } else if (mode == 3) {
                            // Mode 3 lists only customers with a visit week "bw" that are due for
                            // a visit.
                            Iterator it = G.dataCustomers.entrySet().iterator();
                            while (it.hasNext()) {
                                try {
                                    JSONObject o = (JSONObject) ((Map.Entry) it.next()).getValue();
                                    if (!o.has("bw")) continue;
                                    if (query.length() > 0) {
                                        if (!o.getString("cn").toLowerCase().matches(".*" + query.toString().toLowerCase() + ".*"))
                                            continue;
                                    }
                                    int bw = o.getInt("bw");
                                    Calendar c = Calendar.getInstance();
                                    // The target date is day 1 + 7·bw of the current month at
                                    // 00:00. For example, bw 2 gives the 15th. Calendar is lenient
                                    // by default, so bw 5 gives day 36, which rolls into the next
                                    // month.
                                    c.set(Calendar.DAY_OF_MONTH, 1 + (bw * 7));
                                    c.set(Calendar.HOUR_OF_DAY, 0);
                                    c.set(Calendar.MINUTE, 0);
                                    Date w1 = c.getTime();
                                    Date lv = null;
                                    if (o.has("lvd"))
                                        lv = sdf.parse(o.getString("lvd"));
                                    if (lv != null) {
                                        // Skips customers last visited ("lvd") after the point
                                        // seven days before the target date. For a target of the
                                        // 15th, a visit on the 10th is skipped and a visit on the
                                        // 5th is kept.
                                        if (lv.getTime() > (w1.getTime() - 7l * 24 * 3600 * 1000)) continue;
                                    }
                                    // Customers whose "adt" is after the target date are skipped
                                    // too.
                                    if (o.has("adt")) {
                                        if (sdf.parse(o.getString("adt")).getTime() > w1.getTime()) continue;
                                    }
                                    // The target date becomes "vdt" and "vdtn", in seconds, so
                                    // VDTComparator orders customers by it.
                                    o.put("vdt", sdf.format(w1));
                                    o.put("vdtn", Math.round(w1.getTime() / 1000));
                                    o.put("t", o.getString("cn"));
                                    String s = o.getString("ad");
                                    if (o.has("lob")) {
                                        s += (s.length() > 0 ? "\r\n" : "") + "LOB: " + o.getString("lob");
                                    }
                                    o.put("st", s);
                                    tl.add(o);
                                } catch (Exception e) {
                                }
                            }
                            Collections.sort(tl, new VDTComparator());
                        } else if (mode == 7) {
                            for (int i = 0; i < G.tasks.size(); i++) {
                                JSONObject o = G.tasks.get(i);
                                int ty = o.getInt("type");
                                if (ty == 4 || ty == 1) {
                                    if (o.has("rddt")) {
                                        if (ty == 4) {
                                            G.dbh.deleteTask(o.getLong("id"));
                                        }
                                    } else {
                                        tl.add(o);
                                    }
                                }
                            }
                        } else if (mode == 8) {
                            // Mode 8 keeps customers with "btd"; mode 9 keeps customers with
                            // "draft". Neither uses the query.
                            Iterator it = G.dataCustomers.entrySet().iterator();
                            while (it.hasNext()) {
                                try {
                                    JSONObject o = (JSONObject) ((Map.Entry) it.next()).getValue();
                                    if (!o.has("btd")) continue;
                                    tl.add(o);
                                } catch (Exception e) {
                                }
                            }
                        } else if (mode == 9) {
                            Iterator it = G.dataCustomers.entrySet().iterator();
                            while (it.hasNext()) {
                                try {
                                    JSONObject o = (JSONObject) ((Map.Entry) it.next()).getValue();
                                    if (o.has("draft"))
                                        tl.add(o);
                                } catch (Exception e) {
                                }
                            }
                        } else if (mode == 10) {
                            // Mode 10 keeps customers whose "lobs" contain "mo", compared without
                            // regard to case, then applies the name query.
                            Iterator it = G.dataCustomers.entrySet().iterator();
                            while (it.hasNext()) {
                                try {
                                    JSONObject o = (JSONObject) ((Map.Entry) it.next()).getValue();
                                    JSONArray ja = o.getJSONArray("lobs");
                                    Boolean a4l = false;
                                    for (int j = 0; j < ja.length(); j++) {
                                        if (ja.getString(j).equalsIgnoreCase("mo")) {
                                            a4l = true;
                                        }
                                    }
                                    if (a4l) {
                                        if (query.length() > 0) {
                                            if (!o.getString("cn").toLowerCase().matches(".*" + query.toString().toLowerCase() + ".*"))
                                                continue;
                                        }
                                        tl.add(o);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        } else {
                            // Other modes list app4 tasks by type: mode 2 = type 5, mode 4 = type
                            // 1, mode 5 = type 2, mode 6 = type 0. Tasks with "fdST" appear only
                            // on mode 6.
                            for (int i = 0; i < G.tasks.size(); i++) {
                                JSONObject o = G.tasks.get(i);
                                if (o.getString("a").equals("app4")) {
                                    int ty = o.getInt("type");
                                    if (query.length() > 0) {
                                        if (!o.getString("cn").toLowerCase().matches(".*" + query.toLowerCase() + ".*"))
                                            continue;
                                    }
                                    if ((mode == 2 && ty == 5) || (mode == 4 && ty == 1) || (mode == 5 && ty == 2) || (mode == 6 && ty == 0) || (mode == 7 && o.has("fdST"))) {
                                        if (mode != 6 && o.has("fdST")) {
                                            continue;
                                        }
                                        // For type 2, dist is set to -due so that DComparator's
                                        // ascending order puts the largest "due" first. For
                                        // example, due 90 and due 30 become -90 and -30, so 90
                                        // comes first.
                                        if (ty == 2) {
                                            o.put("dist", o.getDouble("due") * -1);
                                        }
                                        if(o.has("fdST")){
                                            o.put("st", o.getString("fdST"));
                                        }
                                        // "vdtn" is rebuilt from "vdt" on every load; a "vdt" that
                                        // fails to parse ends the whole worker in the outer catch.
                                        o.put("vdtn", Math.round(sdf.parse(o.getString("vdt")).getTime() / 1000));
                                        tl.add(o);
                                    }
                                }
                            }
                            if(mode==5) Collections.sort(tl, new DComparator());
                            else Collections.sort(tl, new VDTComparator());
                        }
                    }
                    // For every mode above 0 this name sort runs last, so the list shows in name
                    // order whatever sort the mode used before.
                    data = tl;
                    if (data != null && data.size() > 0 && mode > 0) {
                        Collections.sort(data, new NComparator());
                    }
                    // The result is applied on handler's thread. If there is no adapter yet, it is
                    // created and the yes/no-data panels are set; otherwise updateData is used and
                    // the panels stay as they are.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (homeTaskAdapter != null) {
                                    homeTaskAdapter.updateData(data);
                                } else {
                                    homeTaskAdapter = new HomeTaskAdapter(data, (Main) getActivity());
                                    list.setAdapter(homeTaskAdapter);
                                    getView().findViewById(R.id.yesdata).setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
                                    getView().findViewById(R.id.nodata).setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private void getApp10Data(final String query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // managers have an extra "My TSMs" page, so their page index is shifted by one
                int m = ((G.user.app10Role.equals("r143") || G.user.app10Role.equals("r144")) ? (mode - 1) : mode);
                // For managers (r143, r144) the mode is shifted down by one. For example, r143 on
                // mode 2 and r145 on mode 1 both give m = 1, the agencies list.
                ArrayList<JSONObject> el = new ArrayList<>();
                try {
                    // Mode 1 for managers lists G.app10Data "tsms", searched by name or mobile,
                    // each with its B2C and B2B counts.
                    if ((G.user.app10Role.equals("r143") || G.user.app10Role.equals("r144")) && mode == 1) {
                        if (G.app10Data != null) {
                            JSONArray tsm = G.app10Data.getJSONArray("tsms");
                            for (int i = 0; i < tsm.length(); i++) {
                                JSONObject ob = tsm.getJSONObject(i);
                                if (query.length() > 0) {
                                    if (!ob.getString("cn").toLowerCase().matches(".*" + query.toString().toLowerCase() + ".*") && !ob.getString("mob").toLowerCase().matches(".*" + query.toString().toLowerCase() + ".*"))
                                        continue;
                                }
                                ob.put("t", ob.getString("cn"));
                                ob.put("st", "Mobile: " + ob.getString("mob"));
                                ob.put("alert", "B2C: " + ob.getInt("b2c") + " | " + "B2B: " + ob.getInt("b2b"));
                                el.add(ob);
                            }
                        }
                        Collections.sort(el, new NComparator());
                    } else if (m == 1) {
                        // m = 1 lists G.app10Data "agencies", searched by name or address. The
                        // alert adds the 30-day visit count, the last visit or "NA", and the other
                        // owner's name when "ato" is not the current user.
                        if (G.app10Data != null) {
                            JSONArray tsm = G.app10Data.getJSONArray("agencies");
                            for (int i = 0; i < tsm.length(); i++) {
                                JSONObject ob = tsm.getJSONObject(i);
                                if (query.length() > 0) {
                                    if (!ob.getString("cn").toLowerCase().matches(".*" + query.toString().toLowerCase() + ".*") && !ob.getString("ad").toLowerCase().matches(".*" + query.toString().toLowerCase() + ".*"))
                                        continue;
                                }
                                ob.put("t", ob.getString("cn"));
                                ob.put("st", ob.getString("ad"));
                                ob.put("alert", "Visits in 30 days: " + ob.getInt("vc") + ", " + "Last visit: " + (ob.has("lvdt") ? ob.getString("lvdt") : "NA") + (ob.has("ato") && !ob.getString("ato").equals(G.user.id) ? (" (Allocated to: " + ob.getString("atn") + ")") : ""));
                                el.add(ob);
                            }
                        }
                        Collections.sort(el, new NComparator());
                    } else {
                        for (int i = 0; i < G.tasks.size(); i++) {
                            int t = G.tasks.get(i).getInt("type");
                            if (t == (m + 2)) {
                                JSONObject o = G.tasks.get(i);
                                if (query.length() > 0) {
                                    if (!o.getString("cn").toLowerCase().matches(".*" + query.toString().toLowerCase() + ".*") && !o.getString("ad").toLowerCase().matches(".*" + query.toString().toLowerCase() + ".*") && !o.getString("mob").toLowerCase().matches(".*" + query.toString().toLowerCase() + ".*"))
                                        continue;
                                }
                                o.put("t", o.getString("cn"));
                                o.put("st", o.getString("ad"));
                                o.put("alert", (m == 4 ? ("Customer ID: " + o.getString("cid")) : ("Visit count: " + o.getInt("vc") + ", " + "Last visit: " + (o.has("lvdt") ? o.getString("lvdt") : "NA") + (o.has("ato") && !o.getString("ato").equals(G.user.id) ? (" (Allocated to: " + o.getString("atn") + ")") : ""))));
                                el.add(o);
                            }
                        }
                        Collections.sort(el, new VDTComparator());
                    }
                    // Replaces data, then posts. Here the yes/no-data panels are refreshed on
                    // every load, not only the first.
                    data = el;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (homeTaskAdapter != null) {
                                    homeTaskAdapter.updateData(data);
                                } else {
                                    homeTaskAdapter = new HomeTaskAdapter(data, (Main) getActivity());
                                    list.setAdapter(homeTaskAdapter);
                                }
                                getView().findViewById(R.id.yesdata).setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
                                getView().findViewById(R.id.nodata).setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Builds the app8 list on a new thread from every row in G.tasks, filtered by role, mode and
     * query, then sorted by vdtn.
     */
    private void getApp8Data(final String query) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<JSONObject> tl = new ArrayList<>();
                try {
                    for (int i = 0; i < G.tasks.size(); i++) {
                        JSONObject o = G.tasks.get(i);
                        // Roles r100 and r101 track acceptance with "sprAccept" and "tocoAccept".
                        // Mode 0 shows rows not yet accepted; mode 1 shows accepted rows without
                        // "install".
                        if (mode == 0 && ((G.user.app8Role.equals("r100") && o.has("sprAccept")) || (G.user.app8Role.equals("r101") && o.has("tocoAccept")))) {
                            continue;
                        }
                        if (mode == 1 && (((G.user.app8Role.equals("r100") && !o.has("sprAccept")) || (G.user.app8Role.equals("r101") && !o.has("tocoAccept"))) || o.has("install"))) {
                            continue;
                        }
                        // Mode 2 for role r100 keeps only rows with "pndr"; mode 3 for any role
                        // keeps only rows with "install".
                        if (G.user.app8Role.equals("r100") && mode == 2 && !G.tasks.get(i).has("pndr"))
                            continue;
                        if (mode == 3 && !o.has("install")) continue;
                        // Roles r96 and r99 also split modes 0 and 1 by "dc": mode 0 without it,
                        // mode 1 with it.
                        if ((G.user.app8Role != null && G.user.app8Role.equals("r96")) || G.user.app8Role.equals("r99")) {
                            if ((mode == 0 && o.has("dc")) || (mode == 1 && !o.has("dc"))) continue;
                        }
                        // Rows with "search" must match it, and also "shid" when present. Other
                        // rows must match "dc" and "shid" where present, so a row with neither key
                        // passes any query.
                        if (query.length() > 0) {
                            if (o.has("search")) {
                                if (((o.has("shid") && !o.getString("shid").toLowerCase().matches(".*" + query.toLowerCase() + ".*")) || !o.getString("search").toLowerCase().matches(".*" + query.toLowerCase() + ".*"))) {
                                    continue;
                                }
                            } else {
                                if (((o.has("dc") && !o.getString("dc").toLowerCase().matches(".*" + query.toLowerCase() + ".*")) || (o.has("shid") && !o.getString("shid").toLowerCase().matches(".*" + query.toLowerCase() + ".*")))) {
                                    continue;
                                }
                            }
                        }
                        tl.add(o);
                    }

                    Collections.sort(tl, new VDTComparator());
                    data = tl;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (homeTaskAdapter != null) {
                                    homeTaskAdapter.updateData(data);
                                } else {
                                    homeTaskAdapter = new HomeTaskAdapter(data, (Main) getActivity());
                                    list.setAdapter(homeTaskAdapter);
                                }
                                // With a non-empty query the list area stays visible and the
                                // empty-state panel hidden even when nothing matches.
                                getView().findViewById(R.id.yesdata).setVisibility(data.size() > 0 || query.length() > 0 ? View.VISIBLE : View.GONE);
                                getView().findViewById(R.id.nodata).setVisibility(data.size() > 0 || query.length() > 0 ? View.GONE : View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the app16 list on a new thread, with title, subtitle, deadline alert and distance,
     * using the same query rules as getApp8Data, then sorts by vdtn.
     */
    private void getApp16Data(final String query) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<JSONObject> tl = new ArrayList<>();
                try {
                    for (int i = 0; i < G.tasks.size(); i++) {
                        JSONObject o = G.tasks.get(i);
                        if (o.getString("a").equals("app16")) {
                            float[] results = new float[1];
                            if (G.currentLocation != null && o.has("lat"))
                                Location.distanceBetween(G.currentLocation.getLatitude(), G.currentLocation.getLongitude(), o.getDouble("lat"), o.getDouble("lng"), results);
                            else {
                                results[0] = 0;
                            }
                            // The title joins the "asi2" site id with the SR number, for example
                            // "Site ID: S1 (SR: 42)".
                            o.put("t", "Site ID: " + o.getString("asi2") + " (SR: " + o.getString("sr") + ")");
                            o.put("st", o.getString("status") + ": " + o.getString("st"));
                            o.put("alert", "Finish by: " + o.getString("vdt"));
                            o.put("dist", results[0]);
                            if (query.length() > 0) {
                                if (o.has("search")) {
                                    if (((o.has("shid") && !o.getString("shid").toLowerCase().matches(".*" + query.toLowerCase() + ".*")) || !o.getString("search").toLowerCase().matches(".*" + query.toLowerCase() + ".*"))) {
                                        continue;
                                    }
                                } else {
                                    if (((o.has("dc") && !o.getString("dc").toLowerCase().matches(".*" + query.toLowerCase() + ".*")) || (o.has("shid") && !o.getString("shid").toLowerCase().matches(".*" + query.toLowerCase() + ".*")))) {
                                        continue;
                                    }
                                }
                            }
                            tl.add(o);
                        }
                    }
                    // The sort runs on the filtered copy only, since G.tasks was already sorted in
                    // init.
                    Collections.sort(tl, new VDTComparator());
                    data = tl;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (homeTaskAdapter != null) {
                                    homeTaskAdapter.updateData(data);
                                } else {
                                    homeTaskAdapter = new HomeTaskAdapter(data, (Main) getActivity());
                                    list.setAdapter(homeTaskAdapter);
                                }
                                getView().findViewById(R.id.yesdata).setVisibility(data.size() > 0 || query.length() > 0 ? View.VISIBLE : View.GONE);
                                getView().findViewById(R.id.nodata).setVisibility(data.size() > 0 || query.length() > 0 ? View.GONE : View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the app21 company list on a new thread from G.data21Companies: page rules by mode,
     * then the query, the competitor and product filters, the date check and the status filter.
     * Rows are sorted by name for modes above 0.
     */
    private void getApp21Data(final String query,final String filter) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<JSONObject> tl = new ArrayList<>();
                    Iterator it = G.data21Companies.entrySet().iterator();
                    Location cl = G.currentLocation;
                    // Role r410 page rules: mode 3 = rows owned by the user ("pwu" equal to the
                    // user id); modes 7 to 10 = types 1, 2, 4, 5; mode 1 = owned type-3 rows; mode
                    // 5 = rows with "eStatus". Other modes take every row.
                    if (G.user.app21Role.equals("r410")) {
                        while (it.hasNext()) {
                            try {
                                JSONObject o = (JSONObject) ((Map.Entry) it.next()).getValue();
                                String s=o.getString("sc");
                                String t = String.valueOf(o.getInt("type"));
                                if (mode == 3) {
                                    if (!o.has("pwu")) continue;
                                    if (!o.getString("pwu").equals(G.user.id))
                                        continue;
                                }else if ((mode==7 && o.getInt("type") != 1) || (mode==8 && o.getInt("type") != 2) || (mode==9 && o.getInt("type") != 4) || (mode==10 && o.getInt("type") != 5)) {
                                    continue;
                                }else if (mode == 1){
                                    if (o.getInt("type") != 3) continue;
                                    if (!o.has("pwu")) continue;
                                    if (!o.getString("pwu").equals(G.user.id))
                                        continue;
                                } else if (mode == 5) {
                                    if ((!o.has("eStatus"))) {
                                        continue;
                                    }
                                }

                                // Writes the current page's mode into the shared company object,
                                // so it keeps the mode of the last page that listed it.
                                o.put("mode",mode);
                                // A row whose "lat" or "lng" can't be read as a double is dropped
                                // by the continue in the catch.
                                if (cl != null && o.has("lat")) {
                                    Location l2 = new Location("x");
                                    try {
                                        l2.setLatitude(o.getDouble("lat"));
                                        l2.setLongitude(o.getDouble("lng"));
                                        float l = cl.distanceTo(l2);
                                    } catch (Exception pp) {
                                        pp.printStackTrace();
                                        continue;
                                    }
                                }
                                // The query is matched as a regular expression against "sc",
                                // without regard to case.
                                if (query.length() > 0) {
                                    if (!s.toLowerCase().matches(".*" + query.toString().toLowerCase() + ".*")) continue;
                                }
                                // A row passes when "sc" contains "competitor:" followed by any
                                // selected competitor. For example, with A and B selected, an "sc"
                                // holding "competitor:B" passes. The product loop below works the
                                // same way, and both groups must pass when they are not empty.
                                int cindex=0;
                                boolean isCIndex=false;
                                while(true){
                                    if(cindex>=competitorFilters.size()){
                                        break;
                                    }
                                    if(s.matches(".*competitor:"+competitorFilters.get(cindex)+".*") ){
                                        isCIndex=true;
                                    }
                                    cindex++;
                                }
                                if(!isCIndex && competitorFilters.size()>0)continue;
                                int pindex=0;
                                boolean isPIndex=false;
                                while(true){
                                    if(pindex>=productFilters.size()){
                                        break;
                                    }
                                    if(s.matches(".*product:"+productFilters.get(pindex)+".*") ){
                                        isPIndex=true;
                                    }
                                    pindex++;
                                }
                                if(!isPIndex && productFilters.size()>0)continue;
                                try {
                                    // Mode 11 keeps only rows owned by the user whose "vdt" falls
                                    // today, according to DateUtils.isToday. Rows not owned by the
                                    // user, or without "vdt", are left out of modes 11 and 12.
                                    if (o.has("vdt") && o.has("pwu") && o.getString("pwu").equals(G.user.id)) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
                                        SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                                        if (mode == 11 && !DateUtils.isToday(sdf.parse(o.getString("vdt")).getTime()))
                                            continue;
                                    }else if(mode==11 || mode==12)continue;

                                    // A non-empty filter keeps only rows whose "status" text
                                    // appears inside the filter string, for example "Quotation"
                                    // inside "Quotation, Order Pickup". Rows without a status are
                                    // dropped.
                                    if (!filter.equals("") && o.has("status") && !filter.contains(o.getString("status")) ||(!filter.equals("")  && !o.has("status"))) {
                                        continue;
                                    }

                                    tl.add(o);
                                }catch (Exception r){
                                    r.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // For other roles the mode numbers are shifted: mode 4 = owned rows that
                        // are not type 7, mode 1 = type 7, mode 2 = owned type-3 rows, modes 8 to
                        // 11 = types 1, 2, 4, 5, mode 6 = rows with "eStatus". The today check
                        // uses mode 12, and modes 12 and 13 need owned rows.
                        while (it.hasNext()) {
                            try {
                                JSONObject o = (JSONObject) ((Map.Entry) it.next()).getValue();
                                String s=o.getString("sc");
                                String t = String.valueOf(o.getInt("type"));
                                if (mode == 4) {
                                    if ((o.has("type") && o.getInt("type") == 7) || !o.has("pwu") || !o.getString("pwu").equals(G.user.id)) {
                                        continue;
                                    }
                                }else if (mode == 1){
                                    if (o.getInt("type") != 7){
                                        continue;
                                    }
                                }  else if (mode == 2){
                                    if (o.getInt("type") != 3) continue;
                                    if (!o.has("pwu")) continue;
                                    if (!o.getString("pwu").equals(G.user.id))
                                        continue;
                                } else if ((mode == 8 && o.getInt("type") != 1) || (mode == 9 && o.getInt("type") != 2) || (mode == 10 && o.getInt("type") != 4) || (mode == 11 && o.getInt("type") != 5)) {
                                    continue;
                                }else if (mode == 6) {
                                    if ((!o.has("eStatus"))) {
                                        continue;
                                    }
                                }

                                o.put("mode",mode);
                                if (cl != null && o.has("lat")) {
                                    Location l2 = new Location("x");
                                    try {
                                        l2.setLatitude(o.getDouble("lat"));
                                        l2.setLongitude(o.getDouble("lng"));
                                        float l = cl.distanceTo(l2);
                                    } catch (Exception pp) {
                                        pp.printStackTrace();
                                        continue;
                                    }
                                }
                                if (query.length() > 0) {
                                    if (!s.toLowerCase().matches(".*" + query.toString().toLowerCase() + ".*")) continue;
                                }
                                int cindex=0;
                                boolean isCIndex=false;
                                while(true){
                                    if(cindex>=competitorFilters.size()){
                                        break;
                                    }
                                    if(s.matches(".*competitor:"+competitorFilters.get(cindex)+".*") ){
                                        isCIndex=true;
                                    }
                                    cindex++;
                                }
                                if(!isCIndex && competitorFilters.size()>0)continue;
                                int pindex=0;
                                boolean isPIndex=false;
                                while(true){
                                    if(pindex>=productFilters.size()){
                                        break;
                                    }
                                    if(s.matches(".*product:"+productFilters.get(pindex)+".*") ){
                                        isPIndex=true;
                                    }
                                    pindex++;
                                }
                                if(!isPIndex && productFilters.size()>0)continue;

                                try {
                                    if (o.has("vdt") && o.has("pwu") && o.getString("pwu").equals(G.user.id)) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
                                        SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                                        if (mode == 12 && !DateUtils.isToday(sdf.parse(o.getString("vdt")).getTime()))
                                            continue;
                                    }else if(mode==12 || mode==13)continue;
                                    if (!filter.equals("") && o.has("status") && !filter.contains(o.getString("status")) ||(!filter.equals("")  && !o.has("status"))) {
                                        continue;
                                    }
                                    tl.add(o);
                                }catch (Exception r){
                                    r.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // data is replaced on this worker thread; the adapter receives it through the
                    // post below.
                    data = tl;
                    if (data != null && data.size() > 0 && mode > 0) {
                        Collections.sort(data, new NComparator());
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (homeTaskAdapter != null) {
                                    homeTaskAdapter.updateData(data);
                                } else {
                                    homeTaskAdapter = new HomeTaskAdapter(data, (Main) getActivity());
                                    list.setAdapter(homeTaskAdapter);
                                }
                                // The order-tracking buttons a21torders and a21torders2 show only
                                // on mode 5 for r410, or mode 6 for other roles, and that page
                                // keeps the list area visible even when empty.
                                if (G.user.app21Role.equals("r410")) {
                                    getView().findViewById(R.id.yesdata).setVisibility(data.size() > 0 || query.length() > 0 || filter.length() > 0 || mode == 5? View.VISIBLE : View.GONE);
                                    getView().findViewById(R.id.nodata).setVisibility(data.size() > 0 || query.length() > 0 || filter.length() > 0 || mode == 5  ? View.GONE : View.VISIBLE);
                                    getView().findViewById(R.id.a21torders).setVisibility(mode==5? View.VISIBLE : View.GONE);
                                    getView().findViewById(R.id.a21torders2).setVisibility(mode==5? View.VISIBLE : View.GONE);
                                } else {
                                    getView().findViewById(R.id.yesdata).setVisibility(data.size() > 0 || query.length() > 0 || filter.length() > 0 || mode == 6? View.VISIBLE : View.GONE);
                                    getView().findViewById(R.id.nodata).setVisibility(data.size() > 0 || query.length() > 0 ||  filter.length() > 0 || mode == 6  ? View.GONE : View.VISIBLE);
                                    getView().findViewById(R.id.a21torders).setVisibility(mode==6? View.VISIBLE : View.GONE);
                                    getView().findViewById(R.id.a21torders2).setVisibility(mode==6? View.VISIBLE : View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sets up the app21 competitor and product filters: the choice lists, the panel toggle on
     * faqbtn, and one list dialog per filter, each of which changes its selection and reloads
     * through getApp21Data.
     */
    private void initApp21Filters(){
        try {
            // The two JSON arrays are turned into text and passed as the choices for
            // showListDialog.
            cfArr= new JSONArray("[\"Airtel\",\"Reliance Jio\",\"Reliance\",\"Tata\",\"Vodafone\",\"Sify\",\"BSNL\",\"ACT\",\"Spectra\",\"Hathway\",\"Other\"]");
            pfArr= new JSONArray("[\"Internet\",\"MPLS\",\"ILP\",\"NLD\",\"Fixed Line\",\"Postpaid\"]");
            competitorFilters=new ArrayList<>();
            productFilters=new ArrayList<>();
            // This replaces the app4 FAQ click on the same button with a show/hide toggle for the
            // filter panel.
            getView().findViewById(R.id.faqbtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getView().findViewById(R.id.a21filtercon).setVisibility(a21FilterVisible?View.GONE:View.VISIBLE);
                    a21FilterVisible=!a21FilterVisible;
                }
            });
            a21comp=((TextView) getView().findViewById(R.id.a21comp));
            a21comp.setText(Html.fromHtml("<b>Competitors: </b>Tap to select"));
            // The list callback is reassigned on every tap, so the shared G.onDialogListCB slot is
            // pointing at this filter when the choice comes back.
            getView().findViewById(R.id.a21comphold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        G.onDialogListCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                String s= G.onDialogListCBData;
                                String str2="";
                                boolean isRemove=false;
                                // Picking a selected entry removes it; picking a new one adds it.
                                // The label is rebuilt from the entries that remain. For example,
                                // with A selected, picking B gives "A, B", and picking A then
                                // gives "B".
                                for(int i=0;i<competitorFilters.size();i++){
                                    if(competitorFilters.get(i).equals(s)){
                                        competitorFilters.remove(i);
                                        i--;
                                        isRemove=true;
                                    }else{
                                        str2+= (str2.length() > 0 ? ", " : "")+competitorFilters.get(i);
                                    }
                                }
                                if(!isRemove){
                                    competitorFilters.add(s);
                                    str2+=(str2.length() > 0 ? ", " : "")+s;
                                }
                                String ts=str2;
                                // The label change is posted through handler, so it runs on
                                // handler's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        a21comp.setText(Html.fromHtml("<b>Competitors: </b>"+(ts.length()>0?ts:"Tap to select")));
                                    }
                                });
                                // Reloads with the current search text and status filter, so the
                                // other filters stay in effect.
                                String ft=((EditText)getView().findViewById(R.id.search)).getText().toString();
                                String fb=((TextView)getView().findViewById(R.id.filtertext)).getText().toString();
                                getApp21Data(ft,fb);
                                return null;
                            }
                        };
                        ((Main)getActivity()).showListDialog(R.string.select,null,R.string.close,cfArr.toString(),null);
                    }catch (Exception rr){}
                }
            });
            a21prod=((TextView) getView().findViewById(R.id.a21prod));
            a21prod.setText(Html.fromHtml("<b>Products: </b>Tap to select"));
            // The product filter works like the competitor filter, with productFilters and the
            // a21prod label.
            getView().findViewById(R.id.a21prodhold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        G.onDialogListCB = new Callable<JSONObject>() {
                            @Override
                            public JSONObject call() throws Exception {
                                String s= G.onDialogListCBData;
                                String str2="";
                                boolean isRemove=false;
                                for(int i=0;i<productFilters.size();i++){
                                    if(productFilters.get(i).equals(s)){
                                        productFilters.remove(i);
                                        i--;
                                        isRemove=true;
                                    }else{
                                        str2+= (str2.length() > 0 ? ", " : "")+productFilters.get(i);
                                    }
                                }
                                if(!isRemove){
                                    productFilters.add(s);
                                    str2+=(str2.length() > 0 ? ", " : "")+s;
                                }
                                String ts=str2;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        a21prod.setText(Html.fromHtml("<b>Products: </b>"+(ts.length()>0?ts:"Tap to select")));
                                    }
                                });
                                String ft=((EditText)getView().findViewById(R.id.search)).getText().toString();
                                String fb=((TextView)getView().findViewById(R.id.filtertext)).getText().toString();
                                getApp21Data(ft,fb);
                                return null;
                            }
                        };
                        ((Main)getActivity()).showListDialog(R.string.select,null,R.string.close,pfArr.toString(),null);
                    }catch (Exception rr){}
                }
            });
        }catch (Exception rr){

        }
    }
    /**
     * Sends the "a21LoginIntoCBSMT" request with the user's mobile and shows a wait dialog;
     * onComplete dismisses it. A null result shows the connectivity message, "fail" or "noLogin"
     * shows an error, and any other result is used as a token to start another installed app.
     */
    private void app21OpenCBSMT(){
        try{
            JSONObject pdata = new JSONObject();
            pdata.put("fun", "a21LoginIntoCBSMT");
            pdata.put("mobile", G.user.mobile);
            new NetworkHandler().execute(pdata, new NetworkCallback() {
                @Override
                public void onComplete(String result) {
                    ((Main) getActivity()).dismissDialog();
                    int close=R.string.close;
                    if (result == null) {
                        ((Main) getActivity()).showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, close, null);
                    } else if (result.equals("fail") || result.equals("noLogin")) {
                        ((Main) getActivity()).showDialog(R.string.error,"Sorry, there was an error in opening the SMT app. Please try again",close,null);
                    } else{
                        // If the other app is not installed, an error dialog is shown and nothing
                        // is launched.
                        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("in.gida.cbleads");
                        if (intent == null) {
                            ((Main) getActivity()).showDialog(R.string.error,"Sorry, the SMT app is not installed on this device",close,null);
                            return;
                        }
                        // The launch intent carries the mobile number, the returned token and
                        // "fun" set to "autoLoginFromKonnect".
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.putExtra("mobile", G.user.mobile);
                        intent.putExtra("token", result);
                        intent.putExtra("fun", "autoLoginFromKonnect");
                        startActivity(intent);
                    }
                }
            });
            ((Main) getActivity()).showDialog(R.string.wait, "Please wait while your credentials are checked", null, null);
        }catch (Exception r){

        }
    }
    /**
     * Does nothing when curEdit is null. Otherwise it hides the soft keyboard for that field's
     * window, clears its focus and resets curEdit, so a repeat call does nothing until curEdit is
     * set again.
     */
    public void hideKeyboard() {
        try {
            if (curEdit != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(curEdit.getWindowToken(), 0);
                if (curEdit.hasFocus()) curEdit.clearFocus();
                curEdit = null;
            }
        } catch (Exception r) {
        }
    }
}
