package in.gida.konnect.Frags;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Callable;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;

/**
 * The task screen host. It inflates the screen's layout (frag_details + frag_detailsN), makes the
 * map view, then builds the screen class of the task's app (Details1 ... Details27 and the
 * variants), which draws its rows through ctt/cte/stt/ste and reads them back with getValue. It
 * also owns the pickers, calls, SMS, call log, directions, camera, gallery, barcode, signature and
 * the external apps (ECAF, Zerotouch, SPO) whose results it hands back to the screen.
 */
public class Details extends Fragment {

    static final int CAMERA = 301, GALLERY = 302, SCAN = 303, ECAF = 666, ZEROTOUCH = 304, SPO = 305;
    /** The feasibility app's answer code for the picked sites. */
    static final int SPO_RESULT = 222;

    public HashMap<String, Integer> idMap = new HashMap<>();
    public HashMap<Integer, String> idMapReverse = new HashMap<>();
    /** The index picked in the last list. */
    public int cind;
    public Calendar calendar = Calendar.getInstance();
    public MapboxMap map;
    public MapView mapView;
    /** The directions route (bounds, legs) that getGMDirections fetched, for Main.showMap. */
    public JSONObject route;
    /** Photos of the strip: file names under <external storage>/konnect (null = one the server holds). */
    public ArrayList<String> photos = new ArrayList<>();
    public ArrayList<String> photoTitles = new ArrayList<>();
    public ArrayList<String> files = new ArrayList<>();
    /** Photo key to file name of the individually taken photos and signatures. */
    public HashMap<String, String> photoHash = new HashMap<>();
    public HashMap<String, Callable> callables = new HashMap<>();
    /** Keys (and labels) of fields that may be left blank. */
    public HashMap<String, String> blankKeys = new HashMap<>();
    public EditText curEdit;
    public boolean isDataInput, tempDisableTimePicker;
    /** For views tagged "key_Label": a photo, a signature or a scanned code for that key. */
    public View.OnClickListener individualPhotoClickListener, signatureClickListener, barCodeClickListener;

    public JSONObject data, result = new JSONObject();
    public HashMap<String, JSONArray> opts = new HashMap<>();
    public Handler handler = new Handler(Looper.getMainLooper());
    /** The screen class built for the task. */
    public Object screen;

    private final HashMap<Integer, String> rules = new HashMap<>(), labels = new HashMap<>();
    private final ArrayList<JSONObject> queuedPhotos = new ArrayList<>();
    /** The photo key and row waiting for the camera, barcode scanner or gallery (null: the strip). */
    private String pendingKey;
    private View pendingRow;
    private File pendingFile;
    private String galleryType;

    public static Details newInstance(JSONObject data) {
        Details d = new Details();
        Bundle b = new Bundle();
        b.putString("d", data.toString());
        d.setArguments(b);
        return d;
    }

    /** The screen class for the task: its app, and for app1/app10 the task kind or the user's role. */
    static String screenName(JSONObject data) {
        String app = data.optString("a", data.optString("app", G.app == null ? "" : G.app));
        String n = app.startsWith("app") ? app.substring(3) : app;
        if (n.equals("1")) {
            if (data.has("pv")) return "Details1_pv";
            if (data.has("cocp")) return "Details1_cocp";
        }
        if (n.equals("10") && G.user != null && G.user.app10Role != null
                && (G.user.app10Role.equals("r143") || G.user.app10Role.equals("r144") || G.user.app10Role.equals("r145")))
            return "Details10_channel";
        return "Details" + n;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            data = new JSONObject(getArguments().getString("d"));
        } catch (Exception e) {
            data = new JSONObject();
        }
        // an app21 company's screen works on its G.data21Companies entry, which the CBFT reply stores
        if (screenName(data).equals("Details21") && G.data21Companies.containsKey(data.optString("id"))) data = G.data21Companies.get(data.optString("id"));
        View v = inflater.inflate(R.layout.frag_details, container, false);
        LinearLayout body = (LinearLayout) v.findViewById(R.id.detailsbody);
        int layout = getResources().getIdentifier("frag_" + screenName(data).toLowerCase(Locale.ENGLISH), "layout", getActivity().getPackageName());
        if (layout != 0)
            inflater.inflate(layout, body, true);
        mapView = new MapView(getActivity());
        mapView.setId(R.id.mapview);
        ((ViewGroup) v.findViewById(R.id.mapcon)).addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, G.dpToPx(180, getActivity())));
        mapView.onCreate(savedInstanceState);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            pendingKey = savedInstanceState.getString("pendingKey");
            String pf = savedInstanceState.getString("pendingFile");
            pendingFile = pf == null ? null : new File(pf);
        }
        initListeners();
        String name = screenName(data);
        try {
            Class<?> c = Class.forName("in.gida.konnect.Frags." + name);
            Constructor<?> k = c.getConstructor(Details.class, JSONObject.class, HashMap.class, Handler.class, JSONObject.class);
            screen = k.newInstance(this, data, opts, handler, result);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            // no screen for this app in this build
            ((Main) getActivity()).showDialog(R.string.error, getString(R.string.noscreen, G.getAppName(data.optString("a", ""))), R.string.close, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pendingKey", pendingKey);
        outState.putString("pendingFile", pendingFile == null ? null : pendingFile.getPath());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null && !mapView.isDestroyed()) mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null && !mapView.isDestroyed()) mapView.onResume();
        callScreen("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null && !mapView.isDestroyed()) mapView.onPause();
        callScreen("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null && !mapView.isDestroyed()) mapView.onStop();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null && !mapView.isDestroyed()) mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null && !mapView.isDestroyed()) mapView.onLowMemory();
    }

    /** Back key while the screen shows: the screen's own back step where it has one. */
    public void onBackPressed() {
        callScreen("onBackPressed");
    }

    /** Runs the screen's public no-argument method of that name, where it has one. */
    public boolean callScreen(String method) {
        if (screen == null) return false;
        try {
            Method m = screen.getClass().getMethod(method);
            m.invoke(screen);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /** The number picker's list (items with their blockid) back to the screen that opened it (Details1_cocp). */
    public void onNumsPicked(JSONArray nums, long blockId) {
        if (screen == null || nums == null) return;
        try {
            screen.getClass().getField("numPickerArr").set(screen, nums);
            screen.getClass().getMethod("chNumsText", long.class).invoke(screen, blockId);
        } catch (NoSuchFieldException | NoSuchMethodException e) {
            // not a screen with a number picker
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- rows

    private void register(String key, View v, String label, String rule) {
        if (v.getId() == View.NO_ID) v.setId(View.generateViewId());
        idMap.put(key, v.getId());
        idMapReverse.put(v.getId(), key);
        labels.put(v.getId(), label);
        if (rule != null) rules.put(v.getId(), rule);
        else rules.remove(v.getId());
    }

    /** The task's value for key as shown text, or null when it has none. */
    private String dataText(String key) {
        Object o = data.opt(key);
        if (o == null || o == JSONObject.NULL) return null;
        if (o instanceof JSONObject) return ((JSONObject) o).optString("n", o.toString());
        if (o instanceof JSONArray) o = joined((JSONArray) o);
        String s = o.toString();
        return s.trim().isEmpty() ? null : s;
    }

    private static String esc(String s) {
        return s == null ? "" : Html.escapeHtml(s);
    }

    private static String joined(JSONArray a) {
        String s = "";
        for (int i = 0; i < a.length(); i++) s += (i > 0 ? ", " : "") + a.optString(i);
        return s;
    }

    private void setRowText(TextView tv, String label, String value) {
        tv.setText(Html.fromHtml("<b>" + esc(label) + ": </b>" + esc(value)));
    }

    /** Shows or hides the status tick, the row's last child when it is tagged "tick". */
    private static void tick(View valueView, boolean show) {
        if (!(valueView.getParent() instanceof RelativeLayout)) return;
        RelativeLayout row = (RelativeLayout) valueView.getParent();
        View last = row.getChildAt(row.getChildCount() - 1);
        if (last != null && "tick".equals(last.getTag())) last.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private RelativeLayout newRow(int icon) {
        Context c = getActivity();
        RelativeLayout row = new RelativeLayout(c);
        row.setBackgroundResource(R.drawable.row_bg);
        row.setPadding(G.dpToPx(8, c), G.dpToPx(8, c), G.dpToPx(8, c), G.dpToPx(8, c));
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView iv = new ImageView(c);
        iv.setId(View.generateViewId());
        if (icon != 0) iv.setImageResource(icon);
        RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(G.dpToPx(22, c), G.dpToPx(22, c));
        ip.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ip.addRule(RelativeLayout.CENTER_VERTICAL);
        iv.setLayoutParams(ip);
        ImageView tick = new ImageView(c);
        tick.setTag("tick");
        tick.setImageResource(R.drawable.tick);
        tick.setVisibility(View.GONE);
        RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(G.dpToPx(18, c), G.dpToPx(18, c));
        tp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tp.addRule(RelativeLayout.CENTER_VERTICAL);
        tick.setLayoutParams(tp);
        row.addView(tick);
        row.addView(iv, 0);
        return row;
    }

    private RelativeLayout.LayoutParams valueParams(RelativeLayout row) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(G.dpToPx(32, getActivity()), 0, G.dpToPx(36, getActivity()), 0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        return lp;
    }

    /**
     * A text row in parent: "label: value" with the task's value for key, or the placeholder. With
     * options (or, for an empty one, a list put in opts under key later) a tap shows the list; the
     * pick is stored in data under key, sets cind and G.onDialogListCBData/Index, and cb runs; on a style 2+ row it is toggled
     * in a JSONArray under key instead (Details4 nrlob0, Details27 rtype). Children: 0 the text
     * (registered under key), 1 the icon, last the tick.
     */
    public RelativeLayout ctt(ViewGroup parent, final String key, final String label, final String value, boolean flag,
                              final JSONArray options, final Callable cb, int icon, Integer style) {
        RelativeLayout row = newRow(icon);
        final TextView tv = new TextView(getActivity());
        tv.setTextColor(getResources().getColor(style != null && style == 1 ? R.color.details_input : R.color.details_text));
        tv.setTag(key + "_" + label);
        // style 2 and up: a multi-select row of at most style picks, kept as a JSONArray (1, 0, null pick one)
        final int max = style != null && style > 1 ? style : 0;
        row.addView(tv, 0, valueParams(row));
        register(key, tv, label, null);
        String v = dataText(key);
        setRowText(tv, label, v != null ? v : value);
        if (cb != null) callables.put(key, cb);
        if (options != null) {
            tick(tv, v != null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPicker(tv, key, label, options.length() == 0 && opts.containsKey(key) ? opts.get(key) : options, cb, max);
                }
            });
        }
        if (parent != null) parent.addView(row);
        return row;
    }

    /** Binds a text view of the layout (or v) as a row (flag: its value is HTML); a non-null optsKey other than "null" makes it a picker of opts.get(optsKey). */
    public void stt(int viewId, View v, final String key, final String label, String value, boolean flag, final String optsKey, final Callable cb) {
        final TextView tv = (TextView) (v != null ? v : gi(viewId));
        if (v != null && viewId != 0) v.setId(viewId);
        register(key, tv, label, null);
        String d = dataText(key);
        if (flag) // the value is HTML (Details9's and Details27's test summaries)
            tv.setText(Html.fromHtml("<b>" + esc(label) + ": </b>" + (d != null ? d : value)));
        else
            setRowText(tv, label, d != null ? d : value);
        if (cb != null) callables.put(key, cb);
        if (optsKey != null && !optsKey.equals("null")) {
            tick(tv, d != null);
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPicker(tv, key, label, opts.get(optsKey), cb, 0);
                }
            };
            tv.setOnClickListener(l);
        }
    }

    /** An input row in parent: the EditText (child 0, registered under key with its rule), icon, tick. */
    public RelativeLayout cte(LinearLayout parent, String key, String label, String hint, boolean flag, String rule, int icon) {
        RelativeLayout row = newRow(icon);
        EditText et = new EditText(getActivity());
        et.setTextColor(getResources().getColor(R.color.details_input));
        row.addView(et, 0, valueParams(row));
        ste(0, et, key, label, hint, flag, rule);
        if (parent != null) parent.addView(row);
        return row;
    }

    /** Binds an EditText of the layout (or v) to key with a validation rule (see valid()); what is typed goes into data under key. */
    public void ste(int viewId, View v, final String key, String label, String hint, boolean flag, String rule) {
        final EditText et = (EditText) (v != null ? v : gi(viewId));
        if (v != null && viewId != 0) v.setId(viewId);
        register(key, et, label, rule);
        et.setTag(key + "_" + label + "_");
        et.setHint(label + ": " + (hint == null ? "" : hint));
        if (rule != null && (rule.startsWith("num") || rule.startsWith("phone")))
            et.setInputType(rule.startsWith("numd") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    : rule.startsWith("numo") || rule.startsWith("num-") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    : rule.startsWith("phone") ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_NUMBER);
        else if ("email".equals(rule))
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        String d = dataText(key);
        if (d != null) et.setText(d);
        et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                try {
                    data.put(key, s.toString());
                } catch (Exception e) {
                }
            }
        });
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) curEdit = et;
                else tick(et, et.getText().toString().trim().length() > 0);
            }
        });
    }

    private void showPicker(final TextView tv, final String key, final String label, JSONArray list, final Callable cb, final int max) {
        hideKeyboard();
        if (list == null) return;
        final JSONArray items = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            Object o = list.opt(i);
            items.put(o instanceof JSONObject ? ((JSONObject) o).optString("n", o.toString()) : String.valueOf(o));
        }
        G.onDialogListCB = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                cind = G.onDialogListCBIndex;
                String picked = G.onDialogListCBData;
                if (max > 0) {
                    // a pick toggles it in the row's array; the callback still sees the old one (Details4's pct/pat toggle it themselves)
                    JSONArray was = data.optJSONArray(key), now = new JSONArray();
                    boolean had = false;
                    for (int i = 0; was != null && i < was.length(); i++)
                        if (was.getString(i).equals(picked)) had = true; else now.put(was.getString(i));
                    if (!had && now.length() < max) now.put(picked);
                    if (cb != null) cb.call();
                    if (now.length() > 0) data.put(key, now); else data.remove(key);
                    setRowText(tv, label, joined(now));
                    tick(tv, now.length() > 0);
                    return null;
                }
                // Details17's S2S plan: its callback keeps the plan object, and only once the router check passes
                if (!(cb instanceof SelectPlanCallable)) data.put(key, picked);
                setRowText(tv, label, picked);
                tick(tv, true);
                if (cb != null) cb.call();
                return null;
            }
        };
        ((Main) getActivity()).showListDialog(R.string.select, null, R.string.cancel, items.toString(), null);
    }

    // Details1_pv calls these under its own names.
    public RelativeLayout addSelectRow(ViewGroup parent, String key, String label, String value, boolean flag, JSONArray options, Callable<JSONObject> cb, int icon, Integer style) {
        return ctt(parent, key, label, value, flag, options, cb, icon, style);
    }

    public void setupSelectText(int viewId, View v, String key, String label, String value, boolean flag, String optsKey, Callable<JSONObject> cb) {
        stt(viewId, v, key, label, value, flag, optsKey, cb);
    }

    public void setupInputText(int viewId, View v, String key, String label, String hint, boolean flag, String rule) {
        ste(viewId, v, key, label, hint, flag, rule);
    }

    public RelativeLayout addInputRow(LinearLayout parent, String key, String label, String hint, boolean flag, String rule, int icon) {
        return cte(parent, key, label, hint, flag, rule, icon);
    }

    public View getViewById(int id) {
        return gi(id);
    }

    public void setViewVisibility(int id, boolean show, View v) {
        sv(id, show, v);
    }

    public View gi(int id) {
        View v = getView();
        return v == null ? null : v.findViewById(id);
    }

    /** Shows or hides v, or the view with that id when v is null. */
    public void sv(Integer id, boolean show, View v) {
        View t = v != null ? v : id == null ? null : gi(id);
        if (t != null) t.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public int getViewId() {
        return View.generateViewId();
    }

    public boolean getValue(String key, boolean required, boolean showError) {
        Integer id = idMap.get(key);
        if (id == null) return !required;
        return getValue(id, required, showError);
    }

    /**
     * Reads the row with that id (the EditText's text, or the value picked/held in data under its
     * key), checks it against required and the row's rule and copies it into result under the
     * key. A refusal shows a dialog (showError) and returns false.
     */
    public boolean getValue(int viewId, boolean required, boolean showError) {
        String key = idMapReverse.get(viewId);
        View v = gi(viewId);
        if (key == null || v == null) return !required;
        String label = labels.get(viewId);
        Object value;
        String text;
        if (v instanceof EditText) {
            text = ((EditText) v).getText().toString().trim();
            String prefix = label + ": ";
            if (text.startsWith(prefix)) text = text.substring(prefix.length()).trim();
            value = text;
        } else {
            value = data.opt(key);
            text = value == null || value == JSONObject.NULL ? "" : value.toString().trim();
        }
        try {
            if (text.isEmpty()) {
                if (required) {
                    refuse(v, getString(v instanceof EditText ? R.string.enterfield : R.string.selectfield, label), showError);
                    return false;
                }
                result.remove(key);
                return true;
            }
            String rule = rules.get(viewId);
            if (rule != null && !valid(rule, text)) {
                refuse(v, getString(R.string.invalidfield, label, ruleText(rule)), showError);
                return false;
            }
            result.put(key, value);
            data.put(key, value); // the screens read a checked value back from data (Details20 saves, ...)
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void refuse(View v, String msg, boolean showError) {
        if (!showError) return;
        if (v instanceof EditText) {
            ((EditText) v).setError(msg);
            v.requestFocus();
        }
        scrollToView(v);
        ((Main) getActivity()).showDialog(R.string.invalidinput, msg, R.string.ok, null);
    }

    /** The bounds "A-B" after the rule's letters (A may be negative: "numo-5-100" is -5 to 100). */
    private static double[] range(String spec) {
        int dash = spec.indexOf('-', 1);
        return new double[]{Double.parseDouble(spec.substring(0, dash)), Double.parseDouble(spec.substring(dash + 1))};
    }

    /**
     * Validation specs: strA-B (length), numA-B (whole number in range), numo-A-B (the same, signed),
     * numdD-A-B (number with up to D decimals in range), num (any whole number), iwanA-B (letters,
     * digits, space, '.', '-', length A-B), phone (a mobile number), phoneNd (N digits), email.
     */
    static boolean valid(String rule, String v) {
        try {
            if (rule.equals("email")) return v.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
            if (rule.equals("phone")) return G.valPh(v);
            if (rule.matches("phone\\d+d")) return v.matches("\\d{" + rule.substring(5, rule.length() - 1) + "}");
            if (rule.equals("num")) return v.matches("-?\\d+");
            if (rule.startsWith("str")) {
                double[] r = range(rule.substring(3));
                return v.length() >= r[0] && v.length() <= r[1];
            }
            if (rule.startsWith("iwan")) {
                double[] r = range(rule.substring(4));
                return v.matches("[A-Za-z0-9 .\\-]*") && v.length() >= r[0] && v.length() <= r[1];
            }
            if (rule.startsWith("numd")) {
                String rest = rule.substring(4);
                int dash = rest.indexOf('-');
                int places = Integer.parseInt(rest.substring(0, dash));
                double[] r = range(rest.substring(dash + 1));
                if (!v.matches("-?\\d+(\\.\\d{1," + places + "})?")) return false;
                double d = Double.parseDouble(v);
                return d >= r[0] && d <= r[1];
            }
            if (rule.startsWith("num")) {
                double[] r = range(rule.substring(rule.startsWith("numo") ? 4 : 3));
                if (!v.matches("-?\\d+")) return false;
                double d = Double.parseDouble(v);
                return d >= r[0] && d <= r[1];
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private String ruleText(String rule) {
        try {
            if (rule.equals("email")) return getString(R.string.rule_email);
            if (rule.startsWith("phone")) return getString(R.string.rule_phone);
            if (rule.startsWith("str") || rule.startsWith("iwan")) {
                double[] r = range(rule.substring(rule.startsWith("str") ? 3 : 4));
                return getString(R.string.rule_length, (int) r[0], (int) r[1]);
            }
            if (rule.startsWith("numd")) {
                String rest = rule.substring(4);
                double[] r = range(rest.substring(rest.indexOf('-') + 1));
                return getString(R.string.rule_range, String.valueOf(r[0]), String.valueOf(r[1]));
            }
            if (rule.startsWith("num") && !rule.equals("num")) {
                double[] r = range(rule.substring(rule.startsWith("numo") ? 4 : 3));
                return getString(R.string.rule_range, String.valueOf((long) r[0]), String.valueOf((long) r[1]));
            }
        } catch (Exception e) {
        }
        return getString(R.string.rule_number);
    }

    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public void scrollToView(final View v) {
        final ScrollView sv = (ScrollView) gi(R.id.detailsscroll);
        if (sv == null || v == null) return;
        int top = 0;
        View p = v;
        while (p != null && p != sv) {
            top += p.getTop();
            p = p.getParent() instanceof View ? (View) p.getParent() : null;
        }
        sv.smoothScrollTo(0, top);
    }

    public void addCallBtn(RelativeLayout row, String key) {
        Context c = getActivity();
        ImageView iv = new ImageView(c);
        iv.setImageResource(R.drawable.callsmall);
        RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(G.dpToPx(25, c), G.dpToPx(25, c));
        pm.setMargins(0, 0, G.dpToPx(10, c), 0);
        pm.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        pm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        iv.setLayoutParams(pm);
        row.addView(iv, 2);
        iv.setTag(key);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber(v.getTag().toString());
            }
        });
    }

    // ---------------------------------------------------------------- pickers

    /** Date, then (unless tempDisableTimePicker, which this clears) time; then G.selDateCB. */
    public void showDatePicker() {
        hideKeyboard();
        DatePickerDialog d = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                if (tempDisableTimePicker) {
                    tempDisableTimePicker = false;
                    dateChosen();
                } else {
                    showTimePicker();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        d.show();
    }

    public void showTimePicker() {
        hideKeyboard();
        TimePickerDialog t = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                dateChosen();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        t.show();
    }

    private void dateChosen() {
        try {
            if (G.selDateCB != null) G.selDateCB.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- calls, SMS, call log

    /** The number for a data key, or the argument itself when it is no key of the task. */
    public String getMobileNumber(String key) {
        String v = dataText(key);
        return v != null ? v : key;
    }

    public void callNumber(String keyOrNumber) {
        String no = getMobileNumber(keyOrNumber);
        try {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + no)));
        } catch (ActivityNotFoundException e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.notinstalled, R.string.close, null);
        }
    }

    public void sendSMS(String keyOrNumber, String msg) {
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getMobileNumber(keyOrNumber)));
        if (msg != null) i.putExtra("sms_body", msg);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.notinstalled, R.string.close, null);
        }
    }

    /**
     * The device's call log for the number (matched on its last 10 digits): log (date, duration,
     * type of each call, newest first), cnt (calls), dur (seconds in all), nodur (calls without
     * duration). Without the permission the figures are zero.
     */
    public JSONObject checkCallLog(String number) {
        JSONObject r = new JSONObject();
        JSONArray log = new JSONArray();
        int cnt = 0, nodur = 0, dur = 0;
        String n = number == null ? "" : number.replaceAll("[^0-9]", "");
        if (n.length() > 10) n = n.substring(n.length() - 10);
        Cursor c = null;
        try {
            c = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE},
                    CallLog.Calls.NUMBER + " LIKE ?", new String[]{"%" + n}, CallLog.Calls.DATE + " DESC");
            while (c != null && c.moveToNext()) {
                String num = c.getString(0) == null ? "" : c.getString(0).replaceAll("[^0-9]", "");
                if (n.isEmpty() || !num.endsWith(n)) continue;
                int d = c.getInt(2);
                log.put(new JSONObject().put("dt", c.getLong(1)).put("dur", d).put("type", c.getInt(3)));
                cnt++;
                dur += d;
                if (d == 0) nodur++;
            }
        } catch (Exception e) {
            // no permission or no call log
        } finally {
            if (c != null) c.close();
        }
        try {
            r.put("log", log).put("cnt", cnt).put("dur", dur).put("nodur", nodur);
        } catch (Exception e) {
        }
        return r;
    }

    // ---------------------------------------------------------------- directions

    /** The directions service: setting "directions" (settings.properties; konnect.directions overrides). */
    String directionsUrl() {
        Properties p = new Properties();
        try (InputStream in = getActivity().getAssets().open("settings.properties")) {
            p.load(in);
        } catch (Exception e) {
        }
        return System.getProperty("konnect.directions", p.getProperty("directions", "https://maps.googleapis.com/maps/api/directions/json"));
    }

    /**
     * Fetches the route from G.currentLocation to the task (lat/lng) into route and shows its
     * distance and time on the "distance" row.
     */
    public void getGMDirections() {
        if (G.currentLocation == null || !data.has("lat") || !data.has("lng")) return;
        final String u;
        try {
            u = directionsUrl() + "?origin=" + G.currentLocation.getLatitude() + "," + G.currentLocation.getLongitude()
                    + "&destination=" + data.getDouble("lat") + "," + data.getDouble("lng") + "&mode=driving";
        } catch (Exception e) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(u).openConnection();
                    con.setConnectTimeout(30000);
                    con.setReadTimeout(30000);
                    InputStream in = con.getInputStream();
                    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    byte[] b = new byte[8192];
                    for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                    in.close();
                    final JSONObject res = new JSONObject(out.toString("UTF-8"));
                    if (!res.optString("status").equals("OK")) return;
                    final JSONObject r = res.getJSONArray("routes").getJSONObject(0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            route = r;
                            try {
                                JSONObject leg = r.getJSONArray("legs").getJSONObject(0);
                                String text = leg.getJSONObject("distance").getString("text") + ", " + leg.getJSONObject("duration").getString("text");
                                Integer id = idMap.get("distance");
                                if (id != null && gi(id) instanceof TextView)
                                    setRowText((TextView) gi(id), getString(R.string.distance), text);
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                    // no route: the row keeps its placeholder
                }
            }
        }).start();
    }

    // ---------------------------------------------------------------- camera, gallery, barcode, signature

    private File konnectDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "konnect");
        dir.mkdirs();
        return dir;
    }

    private long taskId() {
        return result.has("taskId") ? result.optLong("taskId") : data.optLong("id");
    }

    private Uri uriFor(File f) {
        try {
            return FileProvider.getUriForFile(getActivity(), "in.gida.konnect.photos", f);
        } catch (Exception e) {
            return Uri.fromFile(f);
        }
    }

    /** Main.showCam: a photo for the strip; the individual-photo rows take one for their key. */
    public void takePhoto(String key, View row) {
        hideKeyboard();
        pendingKey = key;
        pendingRow = row;
        pendingFile = new File(konnectDir(), taskId() + "_" + (key == null ? "p" : key) + "_" + System.currentTimeMillis() + ".jpg");
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(pendingFile));
        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(i, CAMERA);
        } catch (RuntimeException e) {
            // no camera app, or the file could not be handed to it
            ((Main) getActivity()).showDialog(R.string.error, R.string.nocamera, R.string.close, null);
        }
    }

    /** The photo strip: photos taken show in photocon and their count in phototitle1text. */
    public void initCameraCB() {
        showPhotoCount();
    }

    private void showPhotoCount() {
        View t = gi(R.id.phototitle1text);
        if (t instanceof TextView)
            ((TextView) t).setText(getString(R.string.photostaken, photos.size()));
    }

    private void onPhoto(File f) {
        String loc = f.getName();
        if (pendingKey == null) {
            photos.add(loc);
            photoTitles.add(getString(R.string.phototitle, photos.size()));
            View con = gi(R.id.photocon);
            if (con instanceof LinearLayout) {
                ImageView iv = new ImageView(getActivity());
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getPath(), o);
                int px = G.dpToPx(64, getActivity());
                o.inSampleSize = 1;
                while (o.outWidth / (o.inSampleSize * 2) >= px && o.outHeight / (o.inSampleSize * 2) >= px) o.inSampleSize *= 2;
                o.inJustDecodeBounds = false;
                Bitmap b = BitmapFactory.decodeFile(f.getPath(), o);
                if (b != null) iv.setImageBitmap(b);
                else iv.setImageResource(R.drawable.dbcamera);
                iv.setLayoutParams(new LinearLayout.LayoutParams(G.dpToPx(64, getActivity()), G.dpToPx(64, getActivity())));
                ((LinearLayout) con).addView(iv);
            }
            showPhotoCount();
        } else {
            photoHash.put(pendingKey, loc);
            markRow(pendingRow, pendingKey);
        }
    }

    private void markRow(View row, String key) {
        try {
            data.put(key, photoHash.get(key));
        } catch (Exception e) {
        }
        if (row instanceof RelativeLayout) {
            RelativeLayout r = (RelativeLayout) row;
            View last = r.getChildAt(r.getChildCount() - 1);
            if (last != null && "tick".equals(last.getTag())) last.setVisibility(View.VISIBLE);
        }
    }

    private static String[] keyAndLabel(View v) {
        String tag = String.valueOf(v.getTag());
        int i = tag.indexOf('_');
        return i < 0 ? new String[]{tag, tag} : new String[]{tag.substring(0, i), tag.substring(i + 1)};
    }

    /** Queues the strip's photos (numbered 1, 2, ...) with the task's other photos for upload. */
    public boolean savePhotos() {
        try {
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i) == null) continue;
                queuePhoto(photos.get(i), String.valueOf(i + 1), i < photoTitles.size() ? photoTitles.get(i) : null);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Queues the photo or signature taken for key as the task's photo number index. */
    public void saveIndividualPhotos(String key, int index) {
        try {
            if (photoHash.containsKey(key)) queuePhoto(photoHash.get(key), String.valueOf(index), key);
        } catch (Exception e) {
        }
    }

    private void queuePhoto(String loc, String n, String title) throws Exception {
        long id = taskId();
        for (int i = queuedPhotos.size() - 1; i >= 0; i--)
            if (queuedPhotos.get(i).getString("n").equals(n)) queuedPhotos.remove(i);
        queuedPhotos.add(new JSONObject().put("loc", loc).put("n", n).put("photoId", id + "_" + n).put("title", title == null ? "" : title));
        JSONObject rec = new JSONObject().put("taskId", id).put("app", G.app).put("photos", new JSONArray(queuedPhotos));
        G.dbh.insertPhotos(rec);
        G.syncWithServer();
    }

    /** Queues the picked files for upload with the task. */
    public boolean saveFiles() {
        try {
            if (files.isEmpty()) return true;
            long id = taskId();
            JSONArray a = new JSONArray();
            for (int i = 0; i < files.size(); i++)
                a.put(new JSONObject().put("loc", files.get(i)).put("fileId", id + "_f" + (i + 1)));
            G.dbh.insertFiles(new JSONObject().put("taskId", id).put("app", G.app).put("files", a));
            G.syncWithServer();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void initGalleryCB() {
        galleryType = null;
    }

    /** Picks an image ("image") into photos or any file ("file") into files. */
    public void openGallery(String type) {
        galleryType = type;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image".equals(type) ? "image/*" : "*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(i, getString(R.string.select)), GALLERY);
        } catch (ActivityNotFoundException e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.notinstalled, R.string.close, null);
        }
    }

    private void onGalleryPick(Uri uri) {
        try {
            String ext = "image".equals(galleryType) ? "jpg" : "bin";
            String last = uri.getLastPathSegment();
            if (last != null && last.contains(".")) ext = last.substring(last.lastIndexOf('.') + 1);
            File f = new File(konnectDir(), taskId() + "_g" + System.currentTimeMillis() + "." + ext);
            try (InputStream in = getActivity().getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(f)) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            }
            if ("image".equals(galleryType)) {
                pendingKey = null;
                onPhoto(f);
            } else {
                files.add(f.getName());
            }
        } catch (Exception e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.internalerror, R.string.close, null);
        }
    }

    private void initListeners() {
        individualPhotoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(keyAndLabel(v)[0], v);
            }
        };
        signatureClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String key = keyAndLabel(v)[0];
                G.onSignatureCB = new Callable() {
                    @Override
                    public Object call() throws Exception {
                        File f = new File(konnectDir(), taskId() + "_" + key + "_" + System.currentTimeMillis() + ".png");
                        try (FileOutputStream out = new FileOutputStream(f)) {
                            out.write(G.onSignatureCbData);
                        }
                        photoHash.put(key, f.getName());
                        markRow(v, key);
                        return null;
                    }
                };
                ((Main) getActivity()).showSignature();
            }
        };
        barCodeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingKey = keyAndLabel(v)[0];
                pendingRow = v;
                Intent i = new Intent("com.google.zxing.client.android.SCAN");
                i.putExtra("SCAN_MODE", "PRODUCT_MODE,ONE_D_MODE,QR_CODE_MODE");
                try {
                    startActivityForResult(i, SCAN);
                } catch (ActivityNotFoundException e) {
                    ((Main) getActivity()).showDialog(R.string.error, R.string.noscanner, R.string.close, null);
                }
            }
        };
    }

    /** The scanned code goes into the key's row (its EditText, or the text row and data). */
    private void onScan(String code) {
        try {
            Integer id = idMap.get(pendingKey);
            View v = id == null ? null : gi(id);
            if (v instanceof EditText) {
                ((EditText) v).setText(code);
            } else {
                data.put(pendingKey, code);
                if (v instanceof TextView) setRowText((TextView) v, labels.get(id), code);
            }
            if (v != null) tick(v, true);
        } catch (Exception e) {
        }
    }

    // ---------------------------------------------------------------- other apps

    /** The eCAF app for the order; its answer (the CAF id, or "Failed") goes to G.ecaf, then the screen's checkECAF. */
    public void launchECAF(JSONObject req) {
        try {
            req.put("token", ((Main) getActivity()).sp.getString("etoken", "devServer"));
            req.put("userId", G.user.mobile);
            Intent i = getActivity().getPackageManager().getLaunchIntentForPackage("com.zalmevex.agilelab.eactivation");
            if (i == null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalmevex.agilelab.eactivation")));
                return;
            }
            i.putExtra("appName", "kconnect");
            i.putExtra("ecafReq", G.ecafEncrypt(req.toString(), "ECAF_KEY_PLACEHOLDER"));
            i.setFlags(0);
            G.ecaf = null;
            startActivityForResult(i, ECAF);
        } catch (Exception e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.notinstalled, R.string.close, null);
        }
    }

    /** The Zerotouch app (the screen wrote its bridge file); throws when it is not installed. */
    public void launchZerotouch(JSONObject obj) {
        Intent i = getActivity().getPackageManager().getLaunchIntentForPackage("in.gida.zerotouch");
        if (i == null) throw new ActivityNotFoundException("in.gida.zerotouch");
        G.zerotouch = null;
        startActivityForResult(i, ZEROTOUCH);
    }

    /** The site-feasibility screen for the order; the sites picked come back to G.bts, then the screen's checkSPO. */
    public void launchSPO(JSONObject obj) {
        Intent i = new Intent();
        i.setClassName(getActivity(), "com.zalmevex.feasibilityapp.MainActivity");
        i.putExtra("role", "Network");
        i.putExtra("oid", obj.optString("oid"));
        i.putExtra("token", obj.has("token") ? obj.optString("token") : ((Main) getActivity()).sp.getString("etoken", null));
        i.putExtra("appId", G.app);
        i.putExtra("userIdentifier", G.user == null ? null : G.user.mobile);
        try {
            startActivityForResult(i, SPO);
        } catch (ActivityNotFoundException e) {
            ((Main) getActivity()).showDialog(R.string.error, R.string.notinstalled, R.string.close, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case CAMERA:
                if (resultCode == Activity.RESULT_OK && pendingFile != null && pendingFile.exists() && pendingFile.length() > 0)
                    onPhoto(pendingFile);
                pendingFile = null;
                break;
            case GALLERY:
                if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null)
                    onGalleryPick(intent.getData());
                break;
            case SCAN:
                if (resultCode == Activity.RESULT_OK && intent != null && intent.getStringExtra("SCAN_RESULT") != null)
                    onScan(intent.getStringExtra("SCAN_RESULT"));
                break;
            case ECAF:
                String caf = intent == null ? null : intent.getStringExtra("ecafResp");
                G.ecaf = resultCode == Activity.RESULT_OK && caf != null ? caf : "Failed";
                callScreen("checkECAF");
                break;
            case ZEROTOUCH:
                callScreen("checkZerotouch");
                break;
            case SPO:
                if (resultCode == SPO_RESULT && intent != null) {
                    try {
                        JSONArray bts = new JSONArray();
                        List<?> sites = intent.getParcelableArrayListExtra("Data");
                        Gson gson = new Gson();
                        for (Object s : sites) {
                            JSONObject o = new JSONObject(gson.toJson(s));
                            if (!o.has("btsId")) o.put("btsId", o.optString("siteId"));
                            o.put("btslat", o.optString("latitude")).put("btslng", o.optString("longitude")).put("btsang", o.optString("angel")).put("btstype", o.optString("title"));
                            o.put("btsahd", o.optString("distance")).put("btsad", o.optString("address")).put("btsAddress", o.optString("address"));
                            bts.put(o);
                        }
                        G.bts = bts;
                    } catch (Exception e) {
                    }
                }
                callScreen("checkSPO");
                break;
        }
    }
}
