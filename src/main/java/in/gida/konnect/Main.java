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
