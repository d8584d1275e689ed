package in.gida.konnect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebChromeClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import in.gida.konnect.Frags.App1NumSelectFrag;
import in.gida.konnect.Frags.FAQFrag;
import in.gida.konnect.Frags.LSIDetails;
import in.gida.konnect.Frags.MapFrag;
import in.gida.konnect.Frags.MyPlan;
import in.gida.konnect.Frags.SignatureFrag;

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
        com.torlanor.delegates.MyApplication.set(getApplicationContext());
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

    /** Shows a full-screen fragment over the current screen, under a tag its hide method finds again. */
    private void addScreen(Fragment f, String tag) {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, tag).commitAllowingStateLoss();
    }

    private void removeScreen(String tag) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if (f != null) getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
    }

    public void showMap(JSONObject data, JSONObject route) {
        addScreen(MapFrag.newInstance(data.toString(), route == null ? null : route.toString()), "map");
    }

    public void hideMap() {
        removeScreen("map");
    }

    public void showMessages(String type) {
        //PENDING addScreen(new Messages(), "messages");
    }

    /** Messages calls this from its loading thread. */
    public void hideMessages() {
        runOnUiThread(() -> removeScreen("messages"));
    }

    public void showFAQ(String json) {
        addScreen(FAQFrag.newInstance(json, swidth, sheight), "faq");
    }

    public void showWebApp() {
        //PENDING addScreen(new WebFrag(), "web");
    }

    /** The web app's JS bridge calls this from its own thread; the next showWebApp opens url2/#app again. */
    public void hideWebApp() {
        G.webViewURL = null;
        runOnUiThread(() -> removeScreen("web"));
    }

    public void showApp4List(String json, String cem, String title) {
        //PENDING addScreen(App4list.newInstance(json, cem, swidth, sheight), "app4list");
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            // the web app's file chooser
            if (G.uploadMessage != null) {
                G.uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                G.uploadMessage = null;
            }
        } else if (requestCode == 666) {
            // the eCAF app's answer
            String caf = data == null ? null : data.getStringExtra("ecafRes");
            G.ecaf = resultCode == RESULT_OK && caf != null ? caf : "Failed";
        }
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
    public Object leapResults;

    public boolean initLeapSDK() {
        return false;
    }

    public void setLeap(String mode, String net, String loc) {
    }

    public boolean startLeapTest() {
        return false;
    }

    public void stopPassiveTest() {
    }
}
