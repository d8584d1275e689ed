package in.gida.konnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.TypedValue;
import android.webkit.ValueCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's static state and helpers, read by every part: the logged-in user, the selected app,
 * the cached tasks, the server settings, and the slots through which dialogs, pickers and screens
 * hand their results back.
 */
public class G {

    // --- state
    public static User user;
    public static String app;
    public static ArrayList<JSONObject> tasks = new ArrayList<>();
    public static HashMap<String, Integer> taskCounts = new HashMap<>();
    public static HashMap<String, JSONObject> dataCustomers = new HashMap<>();
    public static HashMap<String, JSONObject> data21Companies = new HashMap<>();
    public static JSONObject app10Data;
    public static Location currentLocation;
    public static SharedPreferences sp;
    public static DatabaseHelper dbh;
    public static String deviceId;
    public static String gcmId;
    /** The app's version in tenths: 23 is 2.3. */
    public static int version = 23;
    public static int versionAvailable = 23;
    /** The JSON server every request posts to, and the web host for pages and files (assets/settings.properties). */
    public static String url, url2;
    public static boolean testServer, devServer, butterfly1;
    public static boolean connectionFail;
    public static boolean isLoggedIn;
    public static boolean app17Stop, emptyPdTask;
    public static boolean shouldRotate;
    public static int pendingSaves;
    public static String webViewURL;
    public static ArrayList<String> webAppNavStack = new ArrayList<>();
    public static ValueCallback<Uri[]> uploadMessage;
    public static Object selProduct;
    public static JSONObject myPlan;
    public static JSONObject zerotouch;
    public static JSONArray bts;
    /** The eCAF app's answer: null, "Failed" or the CAF id. */
    public static String ecaf;

    // --- dialog, callback and data-passing slots
    public static Callable<JSONObject> onDialogPositiveCB, onDialogNegativeCB, onDialogPositive2CB, onDialogListCB;
    public static Callable onDialogDismissCB;
    public static String onDialogPositiveCBData, onDialogListCBData;
    public static int onDialogListCBIndex;
    public static Callable onLocationFound, onNoLocationFound;
    public static String onNoLocationFoundReason;
    public static Callable selDateCB;
    public static Callable app12FsCB, app12SPCB, app21LCB;
    public static JSONObject app12FsData, app12SPData, app21LData;
    public static Callable onSignatureCB;
    public static byte[] onSignatureCbData;
    public static Callable onMyplanId;
    public static Callable<JSONObject> onPayCompleteCB;
    public static String onPayCompleteData;
    public static Callable logoutCB, getAppTasks, onTaskError, updatePendingSaves;

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final String[] APP_NAMES = {"", "Address Verification", "Postpaid Leads", "SIM Delivery",
            "Key Accounts", "Network Assets", "Broadband", "Collections", "Site Logistics", "Indoor Coverage",
            "DTH Visits", "", "Field Sales", "", "Sales Leads", "Site Survey", "Site Rollout", "Fixed Line",
            "Re-verification", "Enterprise Orders", "Enterprise Installation", "Business Sales", "Retail",
            "Enterprise Service", "Home Service", "Home Installation", "", "Leap Survey"};

    /**
     * Reads the server settings from assets/settings.properties. A JVM property konnect.KEY, where
     * the host that runs the app sets one, points a setting at another server.
     */
    public static void loadSettings(Context c) {
        Properties p = new Properties();
        try (InputStream in = c.getAssets().open("settings.properties")) {
            p.load(in);
        } catch (Exception e) {
        }
        url = setting(p, "url");
        url2 = setting(p, "url2");
        testServer = Boolean.parseBoolean(setting(p, "testServer"));
        devServer = Boolean.parseBoolean(setting(p, "devServer"));
        butterfly1 = Boolean.parseBoolean(setting(p, "butterfly1"));
    }

    private static String setting(Properties p, String key) {
        return System.getProperty("konnect." + key, p.getProperty(key));
    }

    public static int dpToPx(int dp, Context c) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
    }

    /** The display name of "appN". */
    public static String getAppName(String appKey) {
        try {
            String n = APP_NAMES[Integer.parseInt(appKey.substring(3))];
            return n.isEmpty() ? appKey : n;
        } catch (Exception e) {
            return appKey;
        }
    }

    /** An Indian mobile number: ten digits starting with 6 to 9. */
    public static boolean valPh(String ph) {
        return ph != null && ph.matches("[6-9][0-9]{9}");
    }

    public static String randomStr(int len) {
        return generateString(RANDOM, "abcdefghijklmnopqrstuvwxyz0123456789", len);
    }

    public static String generateString(Random rnd, String characters, int length) {
        char[] text = new char[length];
        for (int i = 0; i < length; i++) {
            text[i] = characters.charAt(rnd.nextInt(characters.length()));
        }
        return new String(text);
    }

    /** "2G", "3G", "4G", "WIFI" or "?" for the active network. */
    public static String getNetworkClass(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "-";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "?";
        }
    }

    /** AES-CBC of the text under the SHA-256 of the key; the random IV leads the Base64 output. */
    public static String ecafEncrypt(String plain, String key) throws Exception {
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        byte[] enc = c.doFinal(plain.getBytes("UTF-8"));
        byte[] out = new byte[iv.length + enc.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(enc, 0, out, iv.length, enc.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Decodes a Google encoded polyline (5 decimal places) into its points. */
    public static List<com.mapbox.mapboxsdk.geometry.LatLng> decodePoly(String encoded) {
        List<com.mapbox.mapboxsdk.geometry.LatLng> poly = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] d = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                d[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += d[0];
            lng += d[1];
            poly.add(new com.mapbox.mapboxsdk.geometry.LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }

    /** Queues a save of the given kind for the server; the sync sender posts it with "fun" = kind. */
    public static void saveSyncData(String kind, JSONObject data) {
        try {
            data.put("fun", kind);
            dbh.insertSyncData(data);
            dbh.getSyncDataCount();
        } catch (Exception e) {
        }
        syncWithServer();
    }

    static boolean syncing;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Runnable RETRY = new Runnable() {
        @Override
        public void run() {
            syncWithServer();
        }
    };

    /**
     * Sends what the queue holds now, one item after another: the queued records (dataUploads)
     * with NetworkHandler ("fun" = their kind), then the queued photos and files with FormUpload.
     * What the server took is deleted; a record the server refused is marked for retry (dropped
     * after 3 with G.onTaskError) and the rest waits a minute. Without a connection it waits too.
     */
    public static void syncWithServer() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (syncing || dbh == null || user == null) return;
                syncing = true;
                MAIN.removeCallbacks(RETRY);
                sendNext();
            }
        });
    }

    private static void done(boolean retryLater) {
        syncing = false;
        dbh.getSyncDataCount();
        if (retryLater) MAIN.postDelayed(RETRY, 60000);
    }

    private static void sendNext() {
        final JSONObject rec = dbh.getSyncData("SELECT id,key,value FROM dataUploads ORDER BY ROWID ASC LIMIT 1");
        if (rec.has("key")) {
            try {
                new NetworkHandler().execute(new JSONObject(rec.getString("value")), new NetworkCallback() {
                    @Override
                    public void onComplete(String reply) {
                        try {
                            if (reply == null) {
                                done(true);
                            } else if (reply.equals("fail")) {
                                dbh.markRetry(rec.getLong("id"));
                                done(true);
                            } else {
                                dbh.deleteSyncData(rec.getString("key"));
                                sendNext();
                            }
                        } catch (Exception e) {
                            done(true);
                        }
                    }
                });
            } catch (Exception e) {
                dbh.deleteSyncData(rec.optString("key"));
                sendNext();
            }
            return;
        }
        JSONObject photos = dbh.getPhotos();
        if (photos != null) {
            sendFiles(photos, "photos", "photoId", "uploadPhoto", 0);
            return;
        }
        JSONObject files = dbh.getFiles();
        if (files != null) {
            sendFiles(files, "files", "fileId", "uploadFile", 0);
            return;
        }
        done(false);
    }

    /** Uploads item i of the record's list; after the last one the record and its files are deleted. */
    private static void sendFiles(final JSONObject record, final String list, final String idKey, final String fun, final int i) {
        try {
            final long taskId = record.getLong("taskId");
            JSONArray items = record.getJSONArray(list);
            if (i >= items.length()) {
                if (list.equals("photos")) dbh.deletePhoto(taskId);
                else dbh.deleteFile(taskId);
                sendNext();
                return;
            }
            JSONObject item = items.getJSONObject(i);
            String loc = item.getString("loc");
            String ext = loc.contains(".") ? loc.substring(loc.lastIndexOf('.') + 1) : "jpg";
            JSONObject up = new JSONObject();
            up.put("fun", fun);
            up.put("taskId", taskId);
            up.put(idKey, item.optString(idKey, taskId + "_" + i));
            up.put("path", loc);
            up.put("ext", ext);
            up.put("mime", item.optString("mime", list.equals("photos") ? "image/jpeg" : "application/octet-stream"));
            new FormUpload().execute(up, new NetworkCallback() {
                @Override
                public void onComplete(String reply) {
                    if (reply == null || reply.equals("fail")) done(true);
                    else sendFiles(record, list, idKey, fun, i + 1);
                }
            });
        } catch (Exception e) {
            done(true);
        }
    }
}
