package in.gida.konnect;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obronex.airtel.AirtelUtils;
import com.obronex.sdk.ObronexApiConfig;

import in.gida.konnect.Frags.App1NumSelectFrag;
import in.gida.konnect.Frags.App4list;
import in.gida.konnect.Frags.AppList;
import in.gida.konnect.Frags.Details;
import in.gida.konnect.Frags.FAQFrag;
import in.gida.konnect.Frags.GetPin;
import in.gida.konnect.Frags.Home;
import in.gida.konnect.Frags.InfoDialog;
import in.gida.konnect.Frags.InteractiveImageView;
import in.gida.konnect.Frags.LSIDetails;
import in.gida.konnect.Frags.Login;
import in.gida.konnect.Frags.MapFrag;
import in.gida.konnect.Frags.Messages;
import in.gida.konnect.Frags.MyPlan;
import in.gida.konnect.Frags.SignatureFrag;
import in.gida.konnect.Frags.WebFrag;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The launcher activity: the title bar and one fragment container that shows Login, GetPin, Home,
 * the per-app pager, the Details screen and the other screens, plus the dialogs every part uses.
 */
public class Main extends AppCompatActivity {

    public SharedPreferences sp;
    public BGService bgService;
    public ViewPager pager2;
    /** The home pages: Home(0) the apps, Home(1) the tasks. */
    public ViewPager homePager;
    public boolean isApp4ListDetails;
    public float swidth, sheight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.loadSettings(this);
        com.torlanor.delegates.MyApplication.set(getApplicationContext());
        initShell();
        initHome();
        startService(new Intent(this, BGService.class));
        if (G.user == null) showLogin();
        else onLogin();
    }

    // ===================== Shell, dialogs and login

    /** The dialog shown now, if any. */
    public InfoDialog dialog;
    public Handler handler = new Handler(Looper.getMainLooper());

    /** Sets up the shared state, then shows Login, or goes on with the stored user. */
    private void initShell() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        sp = getSharedPreferences("in.gida.konnect.sferp", MODE_PRIVATE);
        G.sp = sp;
        G.dbh = DatabaseHelper.getInstance(this);
        G.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (G.deviceId == null) {
            G.deviceId = sp.getString("deviceId", null);
            if (G.deviceId == null) {
                G.deviceId = G.randomStr(16);
                sp.edit().putString("deviceId", G.deviceId).commit();
            }
        }
        G.versionAvailable = Math.max(G.version, sp.getInt("versionAvailable", G.version));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        swidth = dm.widthPixels;
        sheight = dm.heightPixels;
        pager2 = (ViewPager) findViewById(R.id.pager2);
        homePager = (ViewPager) findViewById(R.id.homepager);
        if (bgService == null) bgService = new BGService();
        G.gcmId = bgService.getRegistrationId();
        G.logoutCB = new Callable() {
            @Override
            public Object call() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logout();
                    }
                });
                return null;
            }
        };
        String stored = sp.getString("user", null);
        G.user = null;
        if (stored != null) {
            try {
                G.user = User.fromJSON(new JSONObject(stored));
            } catch (Exception e) {
                G.user = null;
            }
        }
        // A login older than 10 days must be renewed: Login then applies its wipe rule.
        try {
            Date ld = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).parse(G.user.loginDate);
            if (new Date().getTime() - ld.getTime() > 1000L * 3600 * 24 * 10) G.user = null;
        } catch (Exception e) {
        }
    }

    private String str(Integer id) {
        return id == null ? null : getString(id);
    }

    private void show(final InfoDialog d) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) dialog.dismissAllowingStateLoss();
                dialog = d;
                getSupportFragmentManager().beginTransaction().add(d, "info").commitAllowingStateLoss();
            }
        });
    }

    public void showDialog(int title, int msg, Integer pos, Integer neg) {
        showDialog(title, getString(msg), pos, neg);
    }

    public void showDialog(int title, String msg, Integer pos, Integer neg) {
        show(InfoDialog.newInstance(getString(title), msg, str(pos), str(neg)));
    }

    public void showDialog(int title, int msg, Integer pos, Integer pos2, Integer neg) {
        show(InfoDialog.newInstance(getString(title), getString(msg), str(pos), str(pos2), str(neg)));
    }

    public void showInputDialog(int title, int msg, Integer pos, Integer neg, Integer hint, String value, String inputType) {
        show(InfoDialog.newInstance(getString(title), getString(msg), str(pos), str(neg), str(hint), value, inputType));
    }

    public void showListDialog(int title, Integer pos, Integer neg, String items, Integer msg) {
        show(InfoDialog.newInstance(getString(title), str(pos), str(neg), items, true, str(msg)));
    }

    public void showListDialog(String title, Integer pos, Integer neg, String items, String msg) {
        show(InfoDialog.newInstance(title, str(pos), str(neg), items, true, msg));
    }

    /** The picked item arrives in G.onDialogPositiveCBData, then G.onDialogPositiveCB runs. */
    public void showAutocompleteDialog(String title, Integer pos, Integer neg, String items, String hint) {
        show(InfoDialog.newInstance(title, str(pos), str(neg), items, false, hint));
    }

    public void dismissDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                    dialog = null;
                }
            }
        });
    }

    /** Puts a full-screen fragment (Login, GetPin, ...) in front, hiding the pagers. */
    public void showFragment(Fragment f, String tag) {
        homePager.setVisibility(View.GONE);
        pager2.setVisibility(View.GONE);
        findViewById(R.id.fragcon).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragcon, f, tag).commitAllowingStateLoss();
    }

    private void showLogin() {
        ((TextView) findViewById(R.id.toptitle)).setText(R.string.app_name);
        showFragment(new Login(), "login");
    }

    /**
     * After login or PIN save: GetPin when no PIN is set, else home. Login calls this before it
     * commits its prefs, so the switch runs once the caller has returned.
     */
    public void onLogin() {
        G.isLoggedIn = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (G.user == null) return;
                if (!sp.contains("hasPin")) showFragment(new GetPin(), "getpin");
                else home();
            }
        });
    }

    public void logout() {
        G.user = null;
        G.isLoggedIn = false;
        G.app = null;
        G.tasks.clear();
        G.taskCounts.clear();
        clearSharedPreferences();
        sp.edit().remove("user").commit();
        showLogin();
    }

    /** Clears the prefs but the PIN flag and the attendance day, like the push service's twin. */
    public void clearSharedPreferences() {
        SharedPreferences.Editor e = sp.edit();
        for (String k : sp.getAll().keySet()) {
            if (!k.equals("hasPin") && !k.equals("attendance")) e.remove(k);
        }
        e.commit();
    }

    /** The device IMEI where the platform still gives it (READ_PHONE_STATE, up to API 28), else "". */
    @SuppressWarnings("deprecation")
    public String getImeiNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** Tells of a newer version; OK opens the store page of the app. */
    public void updateApp(int versionAvailable) {
        G.onDialogPositiveCB = new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                }
                return null;
            }
        };
        showDialog(R.string.updatetit, getString(R.string.updatemsg) + " (" + String.format(Locale.ENGLISH, "%.1f", versionAvailable / 10f) + ")", R.string.ok, R.string.cancel);
    }

    // ===================== Home, pager, lists, sync, location

    /** The request code of the selfie taken for the shift start. */
    public static final int SELFIE = 777;
    /** The "AB Learning Academy" app, started by package (else its store page). */
    public static final String LEARNPRO_PACKAGE = "in.gida.learnpro";
    private JSONObject selfieData;
    private File selfieFile;
    private boolean tasksFetched;
    private LocationListener locationListener;
    private Runnable locationTimeout;

    private final BroadcastReceiver bgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if ("LOGOUT".equals(action)) logout();
            else if ("RESET_PAGER".equals(action)) rebuildPages();
        }
    };

    private void initHome() {
        G.getAppTasks = new Callable() {
            @Override
            public Object call() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAppTasks(false);
                    }
                });
                return null;
            }
        };
        G.onTaskError = new Callable() {
            @Override
            public Object call() {
                showDialog(R.string.error, R.string.taskerror, R.string.ok, null);
                resetPager();
                return null;
            }
        };
        G.updatePendingSaves = new Callable() {
            @Override
            public Object call() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv = (TextView) findViewById(R.id.pendingsaves);
                        tv.setText(getString(R.string.pendingsaves, G.pendingSaves));
                        tv.setVisibility(G.pendingSaves > 0 ? View.VISIBLE : View.GONE);
                    }
                });
                return null;
            }
        };
        IntentFilter f = new IntentFilter(BGService.BG_MESSAGE);
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(bgReceiver, f, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(bgReceiver, f);
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(bgReceiver);
        } catch (Exception e) {
        }
        if (locationListener != null) ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    /** The pages of one pager: Home(mode) pages or AppList(mode) pages, with their titles. */
    static class Pages extends FragmentStatePagerAdapter {
        final String[] titles;
        final boolean home;

        Pages(FragmentManager fm, String[] titles, boolean home) {
            super(fm);
            this.titles = titles;
            this.home = home;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int i) {
            return home ? Home.newInstance(i) : AppList.newInstance(i);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return titles[i];
        }

        @Override
        public int getItemPosition(Object o) {
            return POSITION_NONE;
        }
    }

    /** The AppList pages of an app, as AppList's modes and its setCurrentItem indexes imply. */
    static String[] pageTitles(String app, User u) {
        switch (app) {
            case "app1":
                return "Both".equals(u.app1Type) ? new String[]{"New", "Appointments", "COCP", "COCP Appointments", "PV"}
                        : new String[]{"New", "Appointments", "PV"};
            case "app4":
                return new String[]{"Menu", "My Accounts", "Priority Tasks", "Monthly Visits", "Retention", "Collections",
                        "Follow-ups", "Notifications", "Today's Beats", "Messages", "Score Card"};
            case "app6":
                return new String[]{"New", "Disconnections", "B2B Deliveries"};
            case "app8":
                // the site receiver's pages by AppList's modes: not accepted, accepted, awaiting delivery (pndr), installation
                return "r100".equals(u.app8Role) ? new String[]{"New", "Accepted", "Delivery Pending", "Installation"}
                        : new String[]{"New", "Appointments"};
            case "app10":
                // channel roles: the menu, then a page per menu type (AppList opens type t at page t-1; r145 has no TSMs)
                if ("r143".equals(u.app10Role) || "r144".equals(u.app10Role))
                    return new String[]{"Menu", "My TSMs", "B2C Agencies", "MDU Agencies", "Retailers", "Customer Audits"};
                if ("r145".equals(u.app10Role))
                    return new String[]{"Menu", "B2C Agencies", "MDU Agencies", "Retailers", "Customer Audits"};
                return new String[]{"Tasks", "Delayed"};
            case "app12":
                return new String[]{"Home", "Leads", "Follow-up", "Open", "Closed", "Dropped", "Work Orders"};
            case "app14":
                return new String[]{"New", "Assigned", "Appointments", "On Hold", "Cancelled"};
            case "app17":
                return new String[]{"Home", "Proactive", "Reactive", "Other"};
            case "app20":
                return new String[]{"Home", "Deployment", "Infra", "Installation", "Testing", "Assurance", "Deployment New",
                        "Deployment Appointments", "BTS", "Infra New", "Infra Appointments", "Installation New",
                        "Installation Appointments", "Testing New", "Testing Appointments", "Assurance New", "Assurance Appointments"};
            case "app21":
                // after More, the company pages the Accounts and Appointments rows open (getApp21Data's modes 7-12 for r410, 8-13 otherwise)
                return "r410".equals(u.app21Role) ? new String[]{"Home", "Hot Leads", "Accounts", "Leads", "Appointments", "Orders", "More",
                        "My Accounts", "My Competitors", "Connected Buildings", "Feasible Buildings", "Today's Appointments", "All Appointments"}
                        : new String[]{"Home", "Potential Customers", "Hot Leads", "Accounts", "Leads", "Appointments", "Orders", "More",
                        "My Accounts", "My Competitors", "Connected Buildings", "Feasible Buildings", "Today's Appointments", "All Appointments"};
            case "app23":
                return new String[]{"Cabling", "Installation", "Testing"};
            case "app24":
            case "app25":
                return new String[]{"New", "Accepted", "On Site", "Partial"};
            default:
                return new String[]{"New", "Appointments"};
        }
    }

    private void hideFragcon() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragcon);
        if (f != null) getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        findViewById(R.id.fragcon).setVisibility(View.GONE);
    }

    /** The home pages after login: Home(0) the apps with their counts, Home(1) all tasks. */
    public void home() {
        G.app = null;
        ((TextView) findViewById(R.id.toptitle)).setText(R.string.app_name);
        hideFragcon();
        pager2.setVisibility(View.GONE);
        G.dbh.getTasks();
        homePager.setAdapter(new Pages(getSupportFragmentManager(), new String[]{getString(R.string.home_apps), getString(R.string.home_tasks)}, true));
        homePager.setVisibility(View.VISIBLE);
        G.dbh.getSyncDataCount();
        G.syncWithServer();
        if (!tasksFetched) {
            tasksFetched = true;
            getAppTasks(true);
        }
    }

    public void showPager2() {
        hideFragcon();
        homePager.setVisibility(View.GONE);
        pager2.setAdapter(new Pages(getSupportFragmentManager(), pageTitles(G.app, G.user), false));
        pager2.setVisibility(View.VISIBLE);
        if ("app10".equals(G.app) && G.user.app10Role != null && G.user.app10Role.matches("r14[345]")) getApp10Data(false);
    }

    /** Leaves the open task screen and rebuilds the shown pages. */
    public void resetPager() {
        runOnUiThread(() -> hideDetails());
        rebuildPages();
    }

    /** Rebuilds the shown pages from the stored tasks, staying on the same page; an open task screen stays. */
    private void rebuildPages() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (G.user == null) return;
                G.dbh.getTasks();
                ViewPager p = pager2.getVisibility() == View.VISIBLE ? pager2 : homePager.getVisibility() == View.VISIBLE ? homePager : null;
                if (p == null || p.getAdapter() == null) return;
                int at = p.getCurrentItem();
                Pages old = (Pages) p.getAdapter();
                p.setAdapter(new Pages(getSupportFragmentManager(), old.titles, old.home));
                p.setCurrentItem(at, false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (onScreenBack()) return;
        if (detailsBack()) return;
        if (pager2.getVisibility() == View.VISIBLE && findViewById(R.id.fragcon).getVisibility() != View.VISIBLE) {
            home();
            return;
        }
        super.onBackPressed();
    }

    /** Pulls the user's tasks, customers and app21 companies from the server into the database; quiet shows no dialogs. */
    public void getAppTasks(final boolean quiet) {
        try {
            JSONObject r = new JSONObject();
            r.put("fun", "getNewTasks");
            new NetworkHandler().execute(r, new NetworkCallback() {
                @Override
                public void onComplete(String result) {
                    if (!quiet) dismissDialog();
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.has("deletedCust")) G.dbh.deleteCustomers(json.getJSONArray("deletedCust"));
                        if (json.has("cust")) G.dbh.insertCustomers(json.getJSONArray("cust"));
                        if (json.has("cust21")) G.dbh.insertApp21Accounts(json.getJSONArray("cust21"));
                        G.dbh.insertTasks(json.getJSONArray("data"));
                        if (json.has("delete")) G.dbh.deleteTasks(json.getJSONArray("delete"));
                        rebuildPages();
                    } catch (Exception e) {
                        if (quiet) return;
                        if (result == null) showDialog(R.string.checkinternettitle, R.string.checkinternetmsg, R.string.ok, null);
                        else showDialog(R.string.error, R.string.internalerror, R.string.ok, null);
                    }
                }
            });
            if (!quiet) showDialog(R.string.downloading, R.string.downloadingmsg, null, null);
        } catch (Exception e) {
        }
    }

    /** Sends a click-stream event {e1, pname, nt} to the server. */
    public void updateClickStream(JSONObject event) {
        try {
            JSONObject r = new JSONObject(event.toString());
            r.put("fun", "updateClickStream");
            new NetworkHandler().execute(r, null);
        } catch (Exception e) {
        }
    }

    /**
     * One fix from the GPS provider into G.currentLocation, then G.onLocationFound. With the
     * provider off G.onNoLocationFound runs with reason "GPS"; without the permission, reason
     * "permission". The callbacks always run later on the UI thread.
     */
    public void getLocation() {
        final LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            noLocation("permission");
            return;
        }
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            noLocation("GPS");
            return;
        }
        if (locationListener != null) lm.removeUpdates(locationListener);
        if (locationTimeout != null) handler.removeCallbacks(locationTimeout);
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                lm.removeUpdates(locationListener);
                locationListener = null;
                noLocation("timeout");
            }
        };
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                handler.removeCallbacks(timeout);
                lm.removeUpdates(this);
                locationListener = null;
                G.currentLocation = location;
                // a fix coarser than 100 m (the screens' own limit) is no fix: reason "Accuracy"
                if (location.hasAccuracy() && location.getAccuracy() > 100) noLocation("Accuracy");
                else call(G.onLocationFound);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
        locationTimeout = timeout;
        handler.postDelayed(timeout, 60000);
    }

    private void noLocation(String reason) {
        G.onNoLocationFoundReason = reason;
        handler.post(new Runnable() {
            @Override
            public void run() {
                call(G.onNoLocationFound);
            }
        });
    }

    private static void call(Callable c) {
        try {
            if (c != null) c.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Asks to turn on GPS; the Settings button opens the location settings. */
    public void showGPSSettings(boolean show) {
        if (!show) return;
        G.onDialogPositiveCB = new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                return null;
            }
        };
        showDialog(R.string.gpsofftit, R.string.gpsoffmsg, R.string.settings, R.string.cancel);
    }

    /** The shift start: a selfie by the camera app, then saveAttendance with the photo. */
    public void takeSelfie(JSONObject data) {
        try {
            selfieData = data;
            File dir = new File(Environment.getExternalStorageDirectory(), "konnect");
            dir.mkdirs();
            selfieFile = new File(dir, "selfie_" + System.currentTimeMillis() + ".jpg");
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "in.gida.konnect.photos", selfieFile));
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            i.putExtra("android.intent.extras.CAMERA_FACING", 1);
            startActivityForResult(i, SELFIE);
        } catch (Exception e) {
            showDialog(R.string.error, R.string.internalerror, R.string.ok, null);
        }
    }

    private void onSelfie(int resultCode) {
        if (resultCode != RESULT_OK || selfieFile == null || !selfieFile.exists()) {
            showDialog(R.string.error, R.string.noselfiemsg, R.string.ok, null);
            return;
        }
        try {
            selfieData.put("photoName", selfieFile.getName());
            saveAttendance(selfieData, G.user, false);
        } catch (Exception e) {
        }
    }

    /**
     * Queues the shift start or stop (with its location, and the selfie for a start) and records
     * the day in prefs firstAttendance/secondAttendance (and attendance for a start).
     */
    public void saveAttendance(JSONObject data, User user, boolean stop) {
        try {
            long id = System.currentTimeMillis();
            data.put("taskId", id);
            data.put("app", "app12");
            data.put("uid", user.id);
            data.put("dt", new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date()));
            String action = data.getString("action");
            String today = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());
            SharedPreferences.Editor e = sp.edit();
            e.putString(action.startsWith("first") ? "firstAttendance" : "secondAttendance", today);
            if (!stop) e.putString("attendance", today);
            e.commit();
            if (data.has("photoName")) {
                JSONObject p = new JSONObject();
                p.put("taskId", id);
                p.put("photos", new JSONArray().put(new JSONObject().put("loc", data.getString("photoName")).put("photoId", "att" + id)));
                G.dbh.insertPhotos(p);
            }
            G.saveSyncData("saveAttendance", data);
            showDialog(R.string.done, R.string.attendancesaved, R.string.ok, null);
        } catch (Exception e) {
            showDialog(R.string.error, R.string.internalerror, R.string.ok, null);
        }
    }

    public void launchLearnPro() {
        Intent i = getPackageManager().getLaunchIntentForPackage(LEARNPRO_PACKAGE);
        if (i == null) i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + LEARNPRO_PACKAGE));
        try {
            startActivity(i);
        } catch (Exception e) {
            showDialog(R.string.error, R.string.notinstalled, R.string.ok, null);
        }
    }

    /** The site-feasibility screen of the bundled SDK, in the sales role, with the app's login token. */
    public void launchPotentialCustomer() {
        Intent i = new Intent();
        i.setClassName(this, "com.zalmevex.feasibilityapp.MainActivity");
        i.putExtra("role", "sales");
        i.putExtra("oid", G.user.id); // no order: the user's own lookup
        i.putExtra("token", sp.getString("etoken", null));
        i.putExtra("appId", G.app);
        i.putExtra("userIdentifier", G.user.mobile);
        try {
            startActivity(i);
        } catch (Exception e) {
            showDialog(R.string.error, R.string.notinstalled, R.string.ok, null);
        }
    }

    // ===================== Details host

    /** The open task screen, or null. */
    public Details details() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("details");
        return f instanceof Details ? (Details) f : null;
    }

    /** Opens the task's screen over the lists (tag "details"). */
    public void showDetails(JSONObject item) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment old = fm.findFragmentByTag("details");
        if (old != null) fm.beginTransaction().remove(old).commitNowAllowingStateLoss();
        if (item.has("a") && !item.optString("a").isEmpty()) G.app = item.optString("a");
        fm.beginTransaction().add(R.id.maincon, Details.newInstance(item), "details").commitAllowingStateLoss();
    }

    /** Opens the screen anew with other data. */
    public void switchDetails(JSONObject data) {
        showDetails(data);
    }

    public void hideDetails() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("details");
        if (f != null) getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
    }

    /** Closes the screen to mark a network element ({neid, neType, neCity}) on the map screen. */
    public void hideDetails(JSONObject ne) {
        hideDetails();
        if (ne != null) showMap(ne, null);
    }

    /** The camera for the open screen's photo strip; the photo comes back to the screen. */
    public void showCam() {
        Details d = details();
        if (d != null) d.takePhoto(null, null);
    }

    /** A photo full screen in the pan and pinch-zoom viewer (InteractiveImageView), from its bytes; Close or Back ends it. */
    public void showImage(String title, byte[] image) {
        try {
            ViewGroup con = findViewById(R.id.maincon);
            View v = getLayoutInflater().inflate(R.layout.view_image, con, false);
            ((TextView) v.findViewById(R.id.imagetitle)).setText(title);
            ((InteractiveImageView) v.findViewById(R.id.image)).setImage(BitmapFactory.decodeByteArray(image, 0, image.length));
            v.findViewById(R.id.imageclose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View x) {
                    hideImage();
                }
            });
            hideImage();
            imageView = v;
            con.addView(v);
        } catch (Exception e) {
            showDialog(R.string.error, R.string.internalerror, R.string.ok, null);
        }
    }

    /** The picture shown by showImage, or null. */
    private View imageView;

    private boolean hideImage() {
        if (imageView == null) return false;
        ((ViewGroup) imageView.getParent()).removeView(imageView);
        imageView = null;
        return true;
    }

    /** Back while a task screen is open: its own back step, then the lists. */
    private boolean detailsBack() {
        Details d = details();
        if (d == null) return false;
        d.onBackPressed();
        hideDetails();
        return true;
    }

    // ===================== Screens

    /** Tags of the screens shown over the rest, the top one last. */
    private final java.util.ArrayList<String> screens = new java.util.ArrayList<>();

    /** Shows a full-screen fragment over the current screen, under a tag its hide method finds again. */
    private void addScreen(Fragment f, String tag) {
        removeScreen(tag);
        screens.add(tag);
        getSupportFragmentManager().beginTransaction().add(R.id.maincon, f, tag).commitAllowingStateLoss();
    }

    private void removeScreen(String tag) {
        screens.remove(tag);
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if (f != null) getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
    }

    /** Back on the top screen: steps back inside it where it has steps, else closes it. False with none shown. */
    public boolean onScreenBack() {
        if (hideImage()) return true;
        if (screens.isEmpty()) return false;
        String tag = screens.get(screens.size() - 1);
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if (f instanceof Messages && ((Messages) f).onBackPress()) return true;
        if (f instanceof MyPlan) {
            ((MyPlan) f).onBackPress();
        } else if (f instanceof App4list && isApp4ListDetails) {
            ((App4list) f).showList();
        } else if (f instanceof WebFrag) {
            ((WebFrag) f).onBackPressed();
        } else if (f instanceof App1NumSelectFrag) {
            hideApp1NumPicker(null, -1);
        } else {
            removeScreen(tag);
        }
        return true;
    }

    public void showMap(JSONObject data, JSONObject route) {
        addScreen(MapFrag.newInstance(data.toString(), route == null ? null : route.toString()), "map");
    }

    public void hideMap() {
        removeScreen("map");
    }

    public void showMessages(String type) {
        addScreen(new Messages(), "messages");
    }

    /** Messages calls this from its loading thread. */
    public void hideMessages() {
        runOnUiThread(() -> removeScreen("messages"));
    }

    public void showFAQ(String json) {
        addScreen(FAQFrag.newInstance(json, swidth, sheight), "faq");
    }

    public void showWebApp() {
        addScreen(new WebFrag(), "web");
    }

    /** The web app's JS bridge calls this from its own thread; the next showWebApp opens url2/#app again. */
    public void hideWebApp() {
        G.webViewURL = null;
        runOnUiThread(() -> removeScreen("web"));
    }

    public void showApp4List(String json, String cem, String title) {
        addScreen(App4list.newInstance(json, cem, swidth, sheight), "app4list");
    }

    /** One LSI row of the App4 list. */
    public void showLSIDetails(String json) {
        addScreen(LSIDetails.newInstance(json, swidth, sheight), "lsi");
    }

    public void showMyPlan(JSONObject data, String result) {
        addScreen(MyPlan.newInstance(data.toString(), result, swidth, sheight), "myplan");
    }

    public void hideMyPlan() {
        removeScreen("myplan");
    }

    /** The signature pad; Save hands the PNG to G.onSignatureCB through G.onSignatureCbData. */
    public void showSignature() {
        addScreen(new SignatureFrag(), "signature");
    }

    public void hideSignature() {
        removeScreen("signature");
    }

    public void showApp1NumPicker(JSONArray nums, long blockId, int mode) {
        addScreen(App1NumSelectFrag.newInstance(nums, blockId, mode), "numpicker");
    }

    /** Closes the picker; with a list (Submit) hands it to the number screen that opened it. */
    public void hideApp1NumPicker(JSONArray nums, long blockId) {
        removeScreen("numpicker");
        if (details() != null) details().onNumsPicked(nums, blockId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELFIE) onSelfie(resultCode);
        else if (requestCode == EZE_PAY) onEzePayment(resultCode, data);
        else if (requestCode == 999) {
            // the web app's file chooser
            if (G.uploadMessage != null) {
                G.uploadMessage.onReceiveValue(resultCode == RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null);
                G.uploadMessage = null;
            }
        } else if (requestCode == 666) {
            // the eCAF app's answer
            String caf = data == null ? null : data.getStringExtra("ecafResp");
            G.ecaf = resultCode == RESULT_OK && caf != null ? caf : "Failed";
        }
    }

    // ===================== App screens' own calls

    /**
     * The app10 channel roles' data (G.app10Data: their TSMs and agencies) from the server, once,
     * or again with refresh (after an agency visit); the pages are then rebuilt from it.
     */
    public void getApp10Data(boolean refresh) {
        if (!refresh && G.app10Data != null) return;
        try {
            JSONObject r = new JSONObject();
            r.put("fun", "app10GetData");
            new NetworkHandler().execute(r, new NetworkCallback() {
                @Override
                public void onComplete(String result) {
                    try {
                        G.app10Data = new JSONObject(result);
                        rebuildPages();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void startEzePayment(double amount, int method, String taskId, String payType, String userMobile,
                                String customerMobile, String billId, String email, String invoice,
                                String altMobile, String lob) {
        // the list's order: 0 Cash, 1 Cheque, 2 Credit/Debit card
        AirtelUtils.Mode[] modes = {AirtelUtils.Mode.CASH, AirtelUtils.Mode.CHEQUE, AirtelUtils.Mode.CARD};
        AirtelUtils.setObronexConfig(new ObronexApiConfig(userMobile));
        AirtelUtils.startPayment(this, EZE_PAY, taskId, method >= 0 && method < 3 ? modes[method] : null, lob, payType,
                amount, null, customerMobile, billId, invoice, email, altMobile);
    }

    public static final int EZE_PAY = 888;

    /** The payment's answer: paid → {amt, txnId, authCode} into G.onPayCompleteData and G.onPayCompleteCB; else a dialog. */
    private void onEzePayment(int resultCode, Intent data) {
        try {
            if (resultCode == RESULT_OK && data != null && "SUCCESS".equals(data.getStringExtra("status"))) {
                G.onPayCompleteData = new JSONObject().put("amt", String.valueOf(data.getDoubleExtra("amount", 0)))
                        .put("txnId", data.getStringExtra("txnId")).put("authCode", data.getStringExtra("authCode")).toString();
                if (G.onPayCompleteCB != null) G.onPayCompleteCB.call();
            } else {
                showDialog(R.string.paymentfailed, R.string.paymentfailedmsg, R.string.close, null);
            }
        } catch (Exception e) {
        }
    }

    // ===================== Leap tests

    public String leapNet, leapMode, leapLoc;
    public boolean isLeapTesting;
    public JSONObject leapResults;

    /** An Outdoor Passive step samples the radio this long, then ends by itself. */
    static final int LEAP_PASSIVE_SECONDS = 30;
    private com.zalmevex.agilelab.dartsdk.settings.ClientSettings leapSdk;
    private final android.os.Handler leapHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    private final Runnable leapPassiveEnd = () -> finishLeapStep();

    /**
     * Sets up the measurement SDK for the Leap steps: the SDK itself, the call events of the
     * Active steps' voice call and the cell-site list of the phone's network (downloaded once, into
     * the Leap folder). False, after asking for them, while the phone-state, location or call
     * permissions are missing.
     */
    public boolean initLeapSDK() {
        String[] needed = {android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CALL_PHONE};
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (String p : needed)
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, p) != android.content.pm.PackageManager.PERMISSION_GRANTED)
                missing.add(p);
        if (!missing.isEmpty()) {
            androidx.core.app.ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 7);
            return false;
        }
        try {
            leapSdk = com.zalmevex.agilelab.dartsdk.settings.ClientSettings.getClientSettings(getApplicationContext());
            com.zalmevex.agilelab.dartsdk.CallEventHandler.init();
            com.zalmevex.agilelab.dartsdk.CallEventHandler.with().register(new com.zalmevex.agilelab.dartsdk.activetest.VoiceCallEvent() {
                @Override
                public void onCallStart() {
                }

                @Override
                public void onCallFinished(boolean callConnected) {
                    try {
                        leapResults.put("callDropped", callConnected ? "No" : "Yes");
                    } catch (Exception e) {
                    }
                    finishLeapStep();
                }

                @Override
                public void onError() {
                    failLeapStep();
                }
            });
            com.zalmevex.agilelab.dartsdk.radio2.CellInfoProvider cells = com.zalmevex.agilelab.dartsdk.radio2.CellInfoProvider.getInstance(this);
            cells.refresh();
            if (cells.getMcc().length() > 0)
                new com.zalmevex.agilelab.dartsdk.activetest.LeapDownloader(this).download(cells.getMcc() + cells.getMnc());
            return true;
        } catch (Exception e) {
            leapSdk = null;
            return false;
        }
    }

    public void setLeap(String mode, String net, String loc) {
        leapMode = mode;
        leapNet = net;
        leapLoc = loc;
    }

    /**
     * Starts the step leapNet/leapMode/leapLoc. Each step samples the radio once a second into
     * leapResults.radio; an Active step also runs the speed test (downloadSpeed, uploadSpeed) and its
     * voice call (callDropped) and ends with the call. An Outdoor Passive step ends after
     * LEAP_PASSIVE_SECONDS, an Indoor one when stopped. The end calls the open screen's
     * nextLeapStep, a failure its onLeapError. False when the SDK isn't set up or a step runs.
     */
    public boolean startLeapTest() {
        if (leapSdk == null || isLeapTesting)
            return false;
        try {
            leapResults = new JSONObject().put("radio", new JSONArray());
        } catch (Exception e) {
            return false;
        }
        isLeapTesting = true;
        com.zalmevex.agilelab.dartsdk.activetest.RadioListener radio = model -> {
            if (!isLeapTesting)
                return;
            try {
                JSONObject sample = new JSONObject().put("cellId", model.getCellId());
                if ("2G".equals(leapNet)) {
                    sample.put("v1", model.getSignalStrength()).put("v2", model.getRxQuality());
                } else if ("3G".equals(leapNet)) {
                    sample.put("v1", model.getSignalStrength()).put("v2", leapNumber(model.getECNO()));
                } else {
                    sample.put("v1", model.getLteRsrp()).put("v2", leapNumber(model.getLteRssnr())).put("v3", model.getLteRsrq());
                }
                String ncells = "";
                if (model.getNeighCellList() != null)
                    for (com.velnelor.express.network.dart.codec.types.NeighbourCell n : model.getNeighCellList())
                        ncells += (ncells.length() > 0 ? "," : "") + n.getCellId();
                if (ncells.length() > 0)
                    sample.put("ncells", ncells);
                leapResults.getJSONArray("radio").put(sample);
            } catch (Exception e) {
            }
        };
        if ("Active".equals(leapMode)) {
            leapSdk.startSpeedTest(new com.zalmevex.agilelab.dartsdk.activetest.SpeedTestListener() {
                @Override
                public void onError(String testName, String errorMessage) {
                    failLeapStep();
                }

                @Override
                public void onDownloadComplete(double averageSpeed) {
                    try {
                        leapResults.put("downloadSpeed", averageSpeed + " Mbps");
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onUploadFinished(double averageSpeed) {
                    try {
                        leapResults.put("uploadSpeed", averageSpeed + " Mbps");
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onActiveStop(boolean testCancelled) {
                }

                @Override
                public void onDownloadUpdate(double speed) {
                }

                @Override
                public void onUploadUpdate(double speed) {
                }

                @Override
                public void onDownloadStart(boolean speedTestStarted) {
                }

                @Override
                public void onUploadStart(boolean uploadStarted) {
                }

                @Override
                public void onPingUpdate(long elapsedMillis) {
                }

                @Override
                public void findNearestServer(boolean serverFound) {
                }

                @Override
                public void onPingStart(boolean pingStarted) {
                }

                @Override
                public void onPingFinished(long averageElapsedMillis) {
                }
            }, radio, null);
        } else {
            leapSdk.radioInfoObj().startRadioListening(radio);
            if (!"Indoor".equals(leapLoc))
                leapHandler.postDelayed(leapPassiveEnd, LEAP_PASSIVE_SECONDS * 1000L);
        }
        return true;
    }

    /** Ends the running step (the Indoor steps' stop button) with the results gathered so far. */
    public void stopPassiveTest() {
        if (!isLeapTesting)
            return;
        if ("Active".equals(leapMode))
            leapSdk.stopActiveTest();
        finishLeapStep();
    }

    private static double leapNumber(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private void endLeapStep() {
        isLeapTesting = false;
        leapHandler.removeCallbacks(leapPassiveEnd);
        leapSdk.stopRadioListening();
    }

    private void finishLeapStep() {
        if (!isLeapTesting)
            return;
        endLeapStep();
        callLeapScreen("nextLeapStep", leapResults);
    }

    private void failLeapStep() {
        if (!isLeapTesting)
            return;
        endLeapStep();
        callLeapScreen("onLeapError", null);
    }

    /**
     * Calls back the open screen that runs Leap steps (Details9, Details27): the shown fragment,
     * at any depth, or the Details host's screen, that has the method.
     */
    private void callLeapScreen(String method, JSONObject results) {
        java.util.ArrayDeque<androidx.fragment.app.Fragment> open = new java.util.ArrayDeque<>(getSupportFragmentManager().getFragments());
        while (!open.isEmpty()) {
            androidx.fragment.app.Fragment f = open.pop();
            if (!f.isAdded())
                continue;
            open.addAll(f.getChildFragmentManager().getFragments());
            // the Details host builds the screen (Details9, Details27) as a plain object
            Object screen = f instanceof Details && ((Details) f).screen != null ? ((Details) f).screen : f;
            try {
                if (results != null)
                    screen.getClass().getMethod(method, JSONObject.class).invoke(screen, results);
                else
                    screen.getClass().getMethod(method).invoke(screen);
                return;
            } catch (NoSuchMethodException e) {
                // not a Leap screen
            } catch (Exception e) {
                return;
            }
        }
    }
}
