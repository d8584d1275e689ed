/*
 * Shows a list of FAQ entries from a JSON array string passed in the fragment arguments, and opens
 * an entry's "url" when it is tapped. newInstance stores the data and two floats under keys "d",
 * "w" and "h". onCreateView reads them back and resets isInit, and onActivityCreated then calls
 * init, which attaches the adapter and click listener to the list.
 */
package in.gida.konnect.Frags;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import in.gida.konnect.Adapters.LogAdapater;
import in.gida.konnect.R;

import org.json.JSONArray;

public class FAQFrag extends Fragment {
    Handler handler;
    boolean isInit = false;
    JSONArray data;
    float swidth;
    float sheight;
    public static final FAQFrag newInstance(String _data, float _swidth, float _sheight) {
        FAQFrag f = new FAQFrag();
        // Bundle(1) only sets an initial capacity; the bundle grows to hold all three values.
        Bundle bdl = new Bundle(1);
        bdl.putString("d", _data);
        bdl.putFloat("w", _swidth);
        bdl.putFloat("h", _sheight);
        f.setArguments(bdl);
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_faq, container, false);
        try {
            // A missing or malformed "d" string throws here, so width and height are not read
            // either and data stays as it was.
            data = new JSONArray(getArguments().getString("d"));
            swidth = getArguments().getFloat("w");
            sheight = getArguments().getFloat("h");
        } catch(Exception e) {}
        // Reset so that a newly created view gets its adapter and listener attached again by init.
        isInit = false;
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        // Runs only once per view, and only after the view exists, so the adapter and listener
        // are attached once per view.
        if(isInit || getView() == null) return;
        isInit = true;
        handler = new Handler();
        try {
            ListView ll = (ListView)getView().findViewById(R.id.faqlist);
            ll.setAdapter(new LogAdapater(data));
            ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // position indexes data directly, matching the adapter built from the same
                        // array. An entry without "url", or an intent no app can handle, throws,
                        // and the tap then does nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getJSONObject(position).getString("url"))));
                    } catch(Exception e) {}
                }
            });
        } catch(Exception e) {}
    }
}
