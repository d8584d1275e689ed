package in.gida.konnect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher activity: the title bar and one fragment container that shows Login, GetPin, Home,
 * the per-app pager, the Details screen and the other screens, plus the dialogs every part uses.
 */
public class Main extends AppCompatActivity {

    public SharedPreferences sp;
    public BGService bgService;
    public boolean isApp4ListDetails;
    public float swidth, sheight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G.loadSettings(this);
    }

    // ===================== Shell, dialogs and login (issue: Main shell, G, dialogs and login)

    public void showDialog(int title, int msg, Integer pos, Integer neg) {
    }

    public void showDialog(int title, String msg, Integer pos, Integer neg) {
    }

    public void showDialog(int title, int msg, Integer pos, Integer pos2, Integer neg) {
    }

    public void showInputDialog(int title, int msg, Integer pos, Integer neg, Integer hint, String value, String inputType) {
    }

    public void showListDialog(int title, Integer pos, Integer neg, String items, Integer msg) {
    }

    public void showListDialog(String title, Integer pos, Integer neg, String items, String msg) {
    }

    public void showAutocompleteDialog(String title, Integer pos, Integer neg, String items, String hint) {
    }

    public void dismissDialog() {
    }

    public void onLogin() {
    }

    public void logout() {
    }

    public void clearSharedPreferences() {
    }

    public String getImeiNumber() {
        return null;
    }

    public void updateApp(int versionAvailable) {
    }

    // ===================== Home, pager, lists, sync, location (issue: Home, the per-app pager ...)

    public void showPager2() {
    }

    public void resetPager() {
    }

    public void updateClickStream(JSONObject event) {
    }

    public void getLocation() {
    }

    public void showGPSSettings(boolean show) {
    }

    public void takeSelfie(JSONObject data) {
    }

    public void saveAttendance(JSONObject data, User user, boolean stop) {
    }

    public void launchLearnPro() {
    }

    public void launchPotentialCustomer() {
    }

    // ===================== Details host (issue: The Details screen host ...)

    public void showDetails(JSONObject item) {
    }

    public void switchDetails(JSONObject data) {
    }

    public void hideDetails() {
    }

    public void hideDetails(JSONObject ne) {
    }

    public void showCam() {
    }

    public void showImage(String title, byte[] image) {
    }

    // ===================== Screens (issue: Map, messages, FAQ, web app ...)

    public void showMap(JSONObject data, JSONObject route) {
    }

    public void hideMap() {
    }

    public void showMessages(String type) {
    }

    public void hideMessages() {
    }

    public void showFAQ(String json) {
    }

    public void showWebApp() {
    }

    public void hideWebApp() {
    }

    public void showApp4List(String json, String cem, String title) {
    }

    public void showMyPlan(JSONObject data, String result) {
    }

    public void hideMyPlan() {
    }

    public void hideSignature() {
    }

    public void showApp1NumPicker(JSONArray nums, long blockId, int mode) {
    }

    public void hideApp1NumPicker(JSONArray nums, long blockId) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ===================== App screens' own calls (issues of the task screens)

    public void getApp10Data(boolean refresh) {
    }

    public void startEzePayment(double amount, int method, String taskId, String payType, String userMobile,
                                String customerMobile, String billId, String email, String invoice,
                                String altMobile, String lob) {
    }

    // ===================== Leap tests (issue: Measurement SDK ... Leap tests)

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
     * at any depth, that has the method.
     */
    private void callLeapScreen(String method, JSONObject results) {
        java.util.ArrayDeque<androidx.fragment.app.Fragment> open = new java.util.ArrayDeque<>(getSupportFragmentManager().getFragments());
        while (!open.isEmpty()) {
            androidx.fragment.app.Fragment f = open.pop();
            if (!f.isAdded())
                continue;
            open.addAll(f.getChildFragmentManager().getFragments());
            try {
                if (results != null)
                    f.getClass().getMethod(method, JSONObject.class).invoke(f, results);
                else
                    f.getClass().getMethod(method).invoke(f);
                return;
            } catch (NoSuchMethodException e) {
                // not a Leap screen
            } catch (Exception e) {
                return;
            }
        }
    }
}
