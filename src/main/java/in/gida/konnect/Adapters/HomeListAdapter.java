/*
 * Feeds a list view with one row per JSON object in the caller's list, each row showing an icon, a
 * name and a task count. getView reuses a passed-in row or inflates home_list_row. It picks the
 * icon from the row's "app" tag and reads that tag's count from G.taskCounts. It then hides the
 * count for certain tags. Because rows are recycled, each visibility it may change is first set
 * back to a default.
 */
package in.gida.konnect.Adapters;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.gida.konnect.G;
import in.gida.konnect.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeListAdapter extends BaseAdapter {

    /**
     * The caller's list itself is kept, not a copy, so edits to it show up once
     * notifyDataSetChanged is called.
     */
    private ArrayList<JSONObject> data;

    public HomeListAdapter( ArrayList<JSONObject> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        try {

            if (v == null) {
                LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
                v = li.inflate(R.layout.home_list_row, viewGroup, false);
            }
            JSONObject e = data.get(i);
            String appTag = e.getString("app");
            ImageView iv = (ImageView)v.findViewById(R.id.appicon);
            // Chain of equality tests from tag to drawable; any tag not listed, such as app11,
            // falls through to app27icon.
            iv.setImageResource(appTag.equals("app1")?R.drawable.app1icon: appTag.equals("app2")?R.drawable.app2icon: appTag.equals("app3")?R.drawable.app3icon: appTag.equals("app4")?R.drawable.app4icon: appTag.equals("app5")?R.drawable.app5icon: appTag.equals("app6")?R.drawable.app6icon: appTag.equals("app7")?R.drawable.app7icon: appTag.equals("app8")?R.drawable.app8icon: appTag.equals("app9")?R.drawable.app9icon: appTag.equals("app10")?R.drawable.app10icon: appTag.equals("app12")?R.drawable.app12icon: appTag.equals("app14")?R.drawable.app14icon: appTag.equals("app15")?R.drawable.app15icon: appTag.equals("app16")?R.drawable.app16icon: appTag.equals("app17")?R.drawable.app17icon: appTag.equals("app18")?R.drawable.app18icon: appTag.equals("app19")?R.drawable.app19icon: appTag.equals("app20")?R.drawable.app20icon: appTag.equals("app21")?R.drawable.app21icon: appTag.equals("app22")?R.drawable.app22icon: appTag.equals("app23")?R.drawable.app23icon: appTag.equals("app24")?R.drawable.app24icon: appTag.equals("app25")?R.drawable.app25icon: appTag.equals("app26")?R.drawable.app26icon: R.drawable.app27icon);
            TextView tv = (TextView)v.findViewById(R.id.title);
            tv.setText(e.getString("name"));
            tv = (TextView)v.findViewById(R.id.taskCount);
            // A tag with no entry in G.taskCounts shows 0 rather than the text null.
            String tc = !G.taskCounts.containsKey(appTag)?"0":String.valueOf(G.taskCounts.get(appTag));
            tv.setText(tc);
            // Reset to visible first, since a recycled row may still carry GONE from an earlier
            // tag.
            tv.setVisibility(View.VISIBLE);
            if (appTag.equals("app21")) tv.setVisibility(View.GONE);
            v.findViewById(R.id.taskCountDetails).setVisibility(View.GONE);
            if (appTag.equals("app1")) {
                // The detail line appears only when both sub-counts exist; for example, 4 and 7
                // give R:4 | C:7.
                if (!G.taskCounts.containsKey("app1retail") || !G.taskCounts.containsKey("app1cocp")) {
                    v.findViewById(R.id.taskCountDetails).setVisibility(View.GONE);
                }else{
                    v.findViewById(R.id.taskCountDetails).setVisibility(View.VISIBLE);
                    TextView td = (TextView)v.findViewById(R.id.taskCountDetails);
                    td.setText("R:" + String.valueOf(G.taskCounts.get("app1retail")) + " | C:" + String.valueOf(G.taskCounts.get("app1cocp")));
                }
            }
            // Counts of three or more characters, such as 100, are drawn at 9sp.
            if (tc.length() > 2) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            if (appTag.equals("app5"))
                tv.setVisibility(View.GONE);
            // Later checks override earlier ones, so a tag listed in G.user.webApps never shows a
            // count, whatever its value.
            if (G.user.webApps.contains(appTag)) tv.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
}
