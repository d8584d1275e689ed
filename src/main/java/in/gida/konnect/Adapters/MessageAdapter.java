/*
 * Shows messages from a JSONArray in a list, each row holding a title, a body and a date. The
 * constructor and updateData copy the array's objects into a private list that getView reads, and
 * updateData also tells the list to redraw. Each message text packs its parts with a $$$$
 * separator.
 */
package in.gida.konnect.Adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.gida.konnect.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {

    ArrayList<JSONObject> data = new ArrayList<>();
    /**
     * Copies objects until the first element that is not a JSONObject; those already added are
     * kept.
     */
    public MessageAdapter( JSONArray data ) {
        try {
            for (int i = 0; i < data.length(); i++)
                this.data.add(data.getJSONObject(i));
        }catch(Exception e){}
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        try {
            return data.get(i);
        }catch (Exception e){return null;}
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    public void updateData(JSONArray data){
        try {
            this.data.clear();
            for (int i = 0; i < this.data.size(); i++)
                this.data.remove(i);
            for (int i = 0; i < data.length(); i++) {
                this.data.add(data.getJSONObject(i));
            }
            // Reached only when every element was copied; a failure midway leaves the list partly
            // filled and not redrawn.
            notifyDataSetChanged();
        }catch(Exception e){
        }
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        try {

                // A new row is inflated on every call, so no text or tag carries over from another
                // position.
                LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
                v = li.inflate(R.layout.list_msg_row, viewGroup, false);
            JSONObject row = data.get(i);
            v.setTag(String.valueOf(i));
            String msg = row.getString("msg");
            // Needs at least five parts: a$$$$b$$$$c$$$$Hello$$$$body gives title Hello and text
            // body. Fewer parts throw, and the row keeps its layout defaults.
            String msgitems[] = msg.split("\\$\\$\\$\\$");
            TextView t = (TextView)v.findViewById(R.id.title);
            // Part 3 is used as the title only when longer than three characters; otherwise part 0
            // is used.
            t.setText(Html.fromHtml(msgitems[3].length() > 3?msgitems[3]:msgitems[0]));
            t = (TextView)v.findViewById(R.id.msg);
            t.setText(Html.fromHtml(msgitems[4]));
            t = (TextView)v.findViewById(R.id.dt);
            t.setText(row.getString("dt"));

        } catch (Exception e) {

        }
        return v;
    }
}
