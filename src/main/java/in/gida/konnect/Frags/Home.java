/*
 * Fills one list, depending on the mode argument, with either the user's apps (mode 0) or pending
 * tasks (any other mode), and routes taps to the matching screen in Main. A tap sets the shared
 * G.app before Main opens a details view or the pager. For app21 with certain roles it first
 * checks deactivation and today's attendance, or asks through a list dialog which part to open,
 * leaving a callback in G.onDialogListCB. The "nodata" view appears only when the list is empty,
 * and tapping it opens app21 details or calls G.getAppTasks.
 */
package in.gida.konnect.Frags;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.gida.konnect.Adapters.HomeListAdapter;
import in.gida.konnect.Adapters.HomeTaskAdapter;
import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home extends Fragment {
    int mode = -1;
    Handler handler;
    ArrayList<JSONObject> data;
    boolean isInit = false;
    public static final Home newInstance(int _mode) {
        Home f = new Home();
        // Bundle(1) is only a capacity hint; mode is the value init branches on.
        Bundle bdl = new Bundle(1);
        bdl.putInt("mode", _mode);
        f.setArguments(bdl);
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_home, container, false);
        // Read here, before onActivityCreated calls init, which branches on it.
        mode = getArguments().getInt("mode");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    public void init() {
        // The setup runs once per fragment instance, since isInit is never cleared here, and only
        // once the view exists.
        if(isInit || getView() == null) return;
        isInit = true;
        handler = new Handler();
        if(mode == 0) {
            // Each entry wraps one app as type 0, its display name from G.getAppName and its app
            // key, so the adapter and the click handler read the same fields.
            data = new ArrayList<>();
            try {
                for(int i=0; i<G.user.apps.size(); i++) {
                    JSONObject ej = new JSONObject();
                    ej.put("type", 0);
                    ej.put("name", G.getAppName(G.user.apps.get(i)));
                    ej.put("app", G.user.apps.get(i));
                    data.add(ej);
                }

                ListView ll = (ListView) getView().findViewById(R.id.homeList);
                ll.setAdapter(new HomeListAdapter(data));
                // Exactly one of the list and the "nodata" view is visible: the list when there is
                // at least one entry, "nodata" otherwise.
                ll.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
                getView().findViewById(R.id.nodata).setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
                ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        final JSONObject item = data.get(position);
                        try {
                            // For app21 with role r410 or r413, a deactivated account is logged
                            // out at once and the error dialog is scheduled 1000 ms later through
                            // handler. Otherwise a click-stream event is sent, and the app opens
                            // only if attendance has been recorded for today.
                            if (item.getString("app").equals("app21") && (G.user.app21Role.equals("r410") || G.user.app21Role.equals("r413"))) {
                                if (G.user.app21DeactivationDt != null) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((Main) getActivity()).showDialog(R.string.error, R.string.a21deactivation, R.string.ok, null);
                                        }
                                    }, 1000);
                                    ((Main) getActivity()).logout();
                                    return;
                                }
                                JSONObject rt = new JSONObject();
                                rt.put("e1", "and|konnect|homepage|B2BIndirectSales");
                                rt.put("pname", "and|konnect|homepage");
                                rt.put("nt", (new Date()).getTime());
                                ((Main) getActivity()).updateClickStream(rt);
                                boolean isatken = false;
                                String dt = G.sp.getString("attendance", null);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                                // The stored "attendance" value must equal today's date in the
                                // dd-MM-yyyy pattern; a missing value or any other date sets
                                // isatken and blocks entry with an error.
                                if (dt == null || dt.equals(sdf.format(new Date())) == false)
                                    isatken = true;
                                if (isatken) {
                                    ((Main) getActivity()).showDialog(R.string.error, R.string.a20aterr, R.string.ok, null);
                                    return;
                                }
                            }
                            // For role r404 the user picks from a two-item list. The callback
                            // stored in G opens the web app when G.onDialogListCBIndex is 0, and
                            // the pager titled with this item's name for any other index. G.app is
                            // set before the dialog, so either path sees this app.
                            if (item.getString("app").equals("app21") && G.user.app21Role.equals("r404")) {
                                G.onDialogListCB = new Callable<JSONObject>() {
                                    @Override
                                    public JSONObject call() throws Exception {
                                        if (G.onDialogListCBIndex == 0)
                                            ((Main) getActivity()).showWebApp();
                                        else {
                                            ((TextView) getActivity().findViewById(R.id.toptitle)).setText(item.getString("name"));
                                            ((Main) getActivity()).showPager2();
                                        }
                                        return null;
                                    }
                                };
                                G.app = item.getString("app");
                                ((Main) getActivity()).showListDialog(R.string.select, null, R.string.cancel, (new JSONArray("[\"User Management\",\"Lead Management\"]")).toString(), null);
                                return;
                            }
                            G.app = item.getString("app");
                            ((TextView) getActivity().findViewById(R.id.toptitle)).setText(item.getString("name"));
                            // app5 and app15 open the details view with the whole wrapper object;
                            // every other app opens the pager.
                            if (G.app.equals("app5") || G.app.equals("app15"))
                                ((Main) getActivity()).showDetails(data.get(position));
                            else
                                ((Main) getActivity()).showPager2();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch(Exception e) { e.printStackTrace(); }
        } else { // tasks
            // When the cached task list is missing or empty, G.dbh.getTasks is asked to load it,
            // and G.tasks is null-checked again below.
            if(G.tasks == null || G.tasks.size() < 1) G.dbh.getTasks();
            data = new ArrayList<>();
            if(G.tasks != null) for(int i=0; i<G.tasks.size(); i++) {
                try {
                    JSONObject ej = G.tasks.get(i);
                    // app12 tasks with a "cdt" key or type 6 are left out. getString throws for a
                    // task without "a" and the catch skips it, so every entry in data has "a".
                    if(ej.getString("a").equals("app12") && (ej.has("cdt") || ej.getInt("type") ==
                            6)) continue;
                    // app16 tasks get display fields built in place: "t" as "SR: " plus sr, and
                    // "st" as status, ": " and ad, e.g. status "Open" and ad "A1" give "Open: A1".
                    // These writes go into the same objects held in G.tasks.
                    if(ej.getString("a").equals("app16")) {
                        ej.put("t", "SR: " + ej.getString("sr"));
                        ej.put("st", ej.getString("status") + ": " + ej.getString("ad"));
                    }
                    data.add(ej);
                } catch(Exception e) { e.printStackTrace(); }
            }
            ListView ll = (ListView)getView().findViewById(R.id.homeList);
            ll.setAdapter(new HomeTaskAdapter(data, (Main)getActivity()));
            ll.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.nodata).setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
            ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final JSONObject item = data.get(position);
                    try {
                        // Copies "a" into "app" so that the checks below, written against "app",
                        // work for task items; the copy also lands in the shared task object.
                        if (item.has("a") && !item.has("app")) item.put("app", item.getString("a"));
                        // Both app6 and app17 tasks are blocked when the app6 deactivation date is
                        // set.
                        if (item.getString("app").equals("app6") && G.user.app6DeactivationDt != null) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.deactErr, R.string.ok, null);
                            return;
                        }
                        if (item.getString("app").equals("app17") && G.user.app6DeactivationDt != null) {
                            ((Main) getActivity()).showDialog(R.string.error, R.string.deactErr, R.string.ok, null);
                            return;
                        }
                        // The same deactivation, click-stream and attendance checks as in the app
                        // list above.
                        if (item.getString("app").equals("app21") && (G.user.app21Role.equals("r410") || G.user.app21Role.equals("r413"))) {
                            if (G.user.app21DeactivationDt != null) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((Main) getActivity()).showDialog(R.string.error, R.string.a21deactivation, R.string.ok, null);
                                    }
                                }, 1000);
                                ((Main) getActivity()).logout();
                                return;
                            }
                            JSONObject rt = new JSONObject();
                            rt.put("e1", "and|konnect|homepage|B2BIndirectSales");
                            rt.put("pname", "and|konnect|homepage");
                            rt.put("nt", (new Date()).getTime());
                            ((Main) getActivity()).updateClickStream(rt);
                            boolean isatken = false;
                            String dt = G.sp.getString("attendance", null);
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                            if (dt == null || dt.equals(sdf.format(new Date())) == false)
                                isatken = true;
                            if (isatken) {
                                ((Main) getActivity()).showDialog(R.string.error, R.string.a20aterr, R.string.ok, null);
                                return;
                            }
                        }
                        if (item.getString("app").equals("app21") && G.user.app21Role.equals("r404")) {
                            G.onDialogListCB = new Callable<JSONObject>() {
                                @Override
                                public JSONObject call() throws Exception {
                                    if (G.onDialogListCBIndex == 0)
                                        ((Main) getActivity()).showWebApp();
                                    else {
                                        ((TextView) getActivity().findViewById(R.id.toptitle)).setText(item.getString("name"));
                                        ((Main) getActivity()).showPager2();
                                    }
                                    return null;
                                }
                            };
                            G.app = item.getString("app");
                            ((Main) getActivity()).showListDialog(R.string.select, null, R.string.cancel, (new JSONArray("[\"User Management\",\"Lead Management\"]")).toString(), null);
                            return;
                        }
                        G.app = item.getString("app");
                        if (G.app.equals("app5") || G.app.equals("app15"))
                            ((Main) getActivity()).showDetails(data.get(position));
                        // Every task item carries "a" (see the loop above), so tasks reach the
                        // details view here.
                        if(item.has("a"))
                            ((Main)getActivity()).showDetails(data.get(position));
                        else ((Main) getActivity()).showPager2();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Attached in both modes; it can only be tapped while the list is empty, since "nodata" is
        // hidden otherwise.
        getView().findViewById(R.id.nodata).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // In mode 3, with an app21 role set, a minimal object holding only "app":
                    // "app21" opens app21 details; every other case calls G.getAppTasks.
                    if (mode == 3 && G.user.app21Role != null) {
                        JSONObject j = new JSONObject();
                        j.put("app", "app21");
                        ((Main)getActivity()).showDetails(j);
                        return;
                    }
                    G.getAppTasks.call();
                } catch (Exception e) {}
            }
        });
    }
}
