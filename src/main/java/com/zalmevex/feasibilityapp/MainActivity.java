package com.zalmevex.feasibilityapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mitalor.sdk.SPOSDK;
import com.mitalor.sdk.dao.UserData;
import com.mitalor.sdk.listeners.SdkInitializeCallback;
import com.mitalor.sdk.util.RoleType;
import com.zalmevex.feasibilityapp.fragement.HomeFragment;
import com.zalmevex.feasibilityapp.fragement.HomeSalesFragment;

/**
 * The feasibility app's screen: validates the order's SPO token with SPOSDK, then shows the map
 * for the role in the extras: HomeFragment for "Network" (the user picks three sites, returned as
 * result 222 with the BeatDetailsModel list under "Data") or HomeSalesFragment for "sales"
 * (feasible when a site is within 2 km). A search box above the map finds a place by name.
 * Extras: role, oid (order id), token, appId, userIdentifier; application, appVersion, deviceId
 * default to the app's own, userAgent to the SDK's.
 */
public class MainActivity extends AppCompatActivity {

    public SPOSDK mSdk;
    private Fragment home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feasibility);
        final boolean sales = RoleType.sales.name().equalsIgnoreCase(getIntent().getStringExtra("role"));

        ((EditText) findViewById(R.id.spo_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = v.getText().toString().trim();
                if (actionId != EditorInfo.IME_ACTION_SEARCH || text.isEmpty() || home == null) return false;
                if (home instanceof HomeSalesFragment) ((HomeSalesFragment) home).addsearch(text);
                else ((HomeFragment) home).addsearch(text);
                return true;
            }
        });

        SPOSDK.initialize(this, userData(), new SdkInitializeCallback() {
            @Override
            public void OnSuccess(SPOSDK sdk) {
                mSdk = sdk;
                if (isFinishing()) return;
                home = sales ? new HomeSalesFragment() : new HomeFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container_body, home).commitAllowingStateLoss();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    public boolean isSdkInitialize() {
        return mSdk != null;
    }

    private UserData userData() {
        Intent i = getIntent();
        UserData u = new UserData();
        u.setOrderId(i.getStringExtra("oid"));
        u.setToken(i.getStringExtra("token"));
        u.setAppId(i.getStringExtra("appId"));
        u.setUserIdentifier(i.getStringExtra("userIdentifier"));
        u.setApplication(or(i.getStringExtra("application"), getPackageName()));
        String version = null;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        u.setAppVersion(or(i.getStringExtra("appVersion"), version));
        u.setDeviceId(or(i.getStringExtra("deviceId"), Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
        u.setUserAgent(i.getStringExtra("userAgent"));
        return u;
    }

    private static String or(String a, String b) {
        return a != null ? a : b;
    }
}
