/*
 * Shows five labelled values from a JSON record that arrives as a string argument. The factory
 * packs the JSON text and two floats into the arguments. onCreateView inflates the layout and
 * parses them, and onActivityCreated then calls init to fill the TextViews.
 */
package in.gida.konnect.Frags;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.gida.konnect.R;

import org.json.JSONObject;

public class LSIDetails extends Fragment {
    /**
     * d must be the text of a JSON object with the keys lsi, crmAccountId, product, productDetail
     * and arc. w and h are stored as floats.
     */
    public static final LSIDetails newInstance(String d, float w, float h) {
        LSIDetails frag = new LSIDetails();

        Bundle args = new Bundle(1);
        args.putString("d", d);
        args.putFloat("w", w);
        args.putFloat("h", h);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    JSONObject data;
    float width;
    float height;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_lsi, container, false);

        try {
            // If parsing fails, the empty catch leaves data null, and init's own catch then leaves
            // the TextViews as the layout defines them.
            data = new JSONObject(getArguments().getString("d"));
            width = getArguments().getFloat("w");
            height = getArguments().getFloat("h");
        } catch (Exception e) {
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    boolean isInit = false;
    Handler handler;

    private void init() {
        // isInit makes the fill run once per instance. The check on getView skips it when no view
        // exists.
        if (isInit || getView() == null)
            return;

        isInit = true;

        handler = new Handler();

        // Each value gets a bold label through Html.fromHtml. A missing key throws, and the catch
        // stops filling the remaining fields.
        try {
            ((TextView) getView().findViewById(R.id.lsino)).setText(Html.fromHtml("<b>LSI No: </b>" + data.getString("lsi")));
            ((TextView) getView().findViewById(R.id.lsicrm)).setText(Html.fromHtml("<b>CRM Account: </b>" + data.getString("crmAccountId")));
            ((TextView) getView().findViewById(R.id.lsiprd)).setText(Html.fromHtml("<b>Product: </b>" + data.getString("product")));
            ((TextView) getView().findViewById(R.id.lsipd)).setText(Html.fromHtml("<b>Product Detail: </b>" + data.getString("productDetail")));
            ((TextView) getView().findViewById(R.id.lsiarc)).setText(Html.fromHtml("<b>ARC (Rs): </b>" + data.getString("arc")));
        } catch (Exception e) {
        }
    }
}
