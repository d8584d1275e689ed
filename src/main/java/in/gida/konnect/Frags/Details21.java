package in.gida.konnect.Frags;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import in.gida.konnect.R;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app21 company screen: the company's contact and lead rows, and the "create CBFT" control
 * (CbftClickListener) while the company has no CBFT task yet.
 */
public class Details21 {
    Details details;
    public JSONObject data;
    HashMap<String, JSONArray> opts;
    Handler handler;
    JSONObject request;

    public Details21(Details details, JSONObject data, HashMap<String, JSONArray> opts, Handler handler, JSONObject request) {
        this.details = details;
        this.data = data;
        this.opts = opts;
        this.handler = handler;
        this.request = request;
        init();
    }

    private RelativeLayout addRow(ViewGroup con, String key, String title, String def, boolean isDisabled, JSONArray options, Callable callback, int img, Integer altLook) {
        return details.ctt(con, key, title, def, isDisabled, options, callback, img, altLook);
    }

    private View findViewById(int id) {
        return details.gi(id);
    }

    FragmentActivity getActivity() {
        return details.getActivity();
    }

    private void init() {
        try {
            LinearLayout contactInfoCon = (LinearLayout) findViewById(R.id.contactinfo);
            addRow(contactInfoCon, "s", "Company Name", " - ", false, null, null, R.drawable.dghome, null);
            if (data.has("cn"))
                addRow(contactInfoCon, "cn", "Contact Person", " - ", false, null, null, R.drawable.dguser, null);
            if (data.has("cmn"))
                details.addCallBtn(addRow(contactInfoCon, "cmn", "Contact Mobile", " - ", false, null, null, R.drawable.dgphone, null), "cmn");
            if (data.has("ad"))
                addRow(contactInfoCon, "ad", "Address", " - ", false, null, null, R.drawable.dblocation, null);

            LinearLayout generalInfoCon = (LinearLayout) findViewById(R.id.generalinfo);
            if (data.has("pd"))
                addRow(generalInfoCon, "pd", "Product", " - ", false, null, null, R.drawable.dbbookmark, null);
            if (data.has("status"))
                addRow(generalInfoCon, "status", "Status", " - ", false, null, null, R.drawable.dbstart, null);
            if (data.has("vdt"))
                addRow(generalInfoCon, "vdt", "Visit Date", " - ", false, null, null, R.drawable.dbtime, null);
            if (data.has("cbftId"))
                addRow(generalInfoCon, "cbftId", "CBFT Id", " - ", false, null, null, R.drawable.dbbookmark, null);

            Button create = (Button) findViewById(R.id.btnsave1);
            create.setText(R.string.app21_create_cbft_btn);
            create.setOnClickListener(new CbftClickListener(this));
            create.setVisibility(data.has("cbftId") ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
