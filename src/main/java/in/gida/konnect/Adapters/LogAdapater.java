/*
 * Renders each element of a JSONArray as a log row with a title and a subtitle, choosing how the
 * text is built from the value of G.app. For app1 every row uses the same fields. For app4 the
 * row's own keys decide which of five formats applies. Rows are recycled, and any exception while
 * filling one is ignored, leaving the row as far as it got.
 */
package in.gida.konnect.Adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.gida.konnect.G;
import in.gida.konnect.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogAdapater extends BaseAdapter {

    private JSONArray data;

    public LogAdapater( JSONArray data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int i) {
        // An out-of-range or unreadable index returns null instead of throwing.
        try {
            return data.get(i);
        }catch (Exception e){return null;}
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
                v = li.inflate(R.layout.log_row, viewGroup, false);
            }
            JSONObject row = data.getJSONObject(i);
            TextView t = (TextView)v.findViewById(R.id.title);
            TextView st = (TextView)v.findViewById(R.id.subtitle);
            // Made visible on every call because several app4 branches hide it and the view may be
            // reused.
            st.setVisibility(View.VISIBLE);
            // For any G.app value other than app1 or app4, neither text is set.
            if (G.app.equals("app1")) {
                t.setText(Html.fromHtml("<b>" + row.getString("avs") + ": </b>" + row.getString("avr")));
                st.setText("Visted by " + row.getString("by") + " on " + row.getString("dt"));
            }else if (G.app.equals("app4")) {
                // Keys are tested in a fixed order, so a row holding both lsi and invoiceNo is
                // shown as lsi.
                if (row.has("lsi")){
                    t.setText(row.getString("lsi"));
                    st.setVisibility(View.GONE);
                }else if(row.has("invoiceNo")) {
                    t.setText("Invoice No: " + row.getString("invoiceNo") + ", Date: " + row.getString("invoiceDt"));
                    st.setText("Total (Rs): " + row.getString("totalAmount") + " | due (Rs): " + row.getString("due"));
                }else if(row.has("tit")) {
                    t.setText(row.getString("tit"));
                    st.setVisibility(View.GONE);
                }else if(row.has("srNo")){
                    t.setText("SR No.: " + row.getString("srNo") + ", "+row.getString("srDt"));
                    st.setText("Status: " + row.getString("srStatus"));
                }else{
                    // Fallback: every key becomes a bold label followed by its value, joined with
                    // <br>. For example, {a:1,b:2} gives a: 1 and b: 2 on separate lines, in the
                    // order keys() yields them.
                    Iterator<String> i1 = row.keys();
                    String txt = "";
                    while(i1.hasNext()) {
                        String key = i1.next();
                        txt += txt.length() > 0 ? "<br>" : "";
                        txt += ("<b>" + key + ": </b>" + row.getString(key));
                    }
                    t.setText(Html.fromHtml(txt));
                    st.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
        return v;
    }
}
