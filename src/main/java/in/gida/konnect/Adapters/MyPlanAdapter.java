/*
 * Lists plan items from a JSONArray in one of four row styles chosen by mode, and in two styles
 * lets the user change each item's "selected" value in place. The click handlers edit the item
 * objects in data directly, so the latest picks can be read back from the public list. Handlers
 * find their item through the row index stored as a string tag and report each outcome to the
 * StringCallback, whose canComplete("add") gates increments. updateData swaps in a new array and
 * redraws.
 */
package in.gida.konnect.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.gida.konnect.R;
import in.gida.konnect.StringCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPlanAdapter extends BaseAdapter {

    /**
     * Public so callers can read the selected values written by the click handlers.
     */
    public ArrayList<JSONObject> data = new ArrayList<>();
    StringCallback sc;
    /**
     * Expected to be 0 to 3; it picks which of the mode0, mode1 and mode2 containers show and
     * which fields are filled.
     */
    int mode;
    public MyPlanAdapter(JSONArray data, StringCallback sc, int mode ) {
        try {
            for (int i = 0; i < data.length(); i++)
                this.data.add(data.getJSONObject(i));
        }catch(Exception e){}
            this.sc=sc;
            this.mode=mode;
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
            notifyDataSetChanged();
        }catch(Exception e){
        }
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        try {

                // Inflated fresh on every call, so listeners, tags and text such as st2 never leak
                // from another row.
                LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
                v = li.inflate(R.layout.list_myplan_row, viewGroup, false);
            JSONObject row = data.get(i);
            // The index is stored as a string; the mode 3 row click parses it back to find its
            // item.
            v.setTag(String.valueOf(i));
            int[] modes = new int[]{R.id.mode0,R.id.mode1,R.id.mode2};
            // Mode 3 reuses the mode1 container: with mode 3, ii=1 gives VISIBLE while mode0 and
            // mode2 are GONE.
            for (int ii = 0; ii < modes.length;ii++)
                v.findViewById(modes[ii]).setVisibility((ii==mode || (ii==1 && mode==3))?View.VISIBLE:View.GONE);
            if (mode==0) {
                TextView t = (TextView) v.findViewById(R.id.title);
                t.setText(row.getString("t"));
                t = (TextView) v.findViewById(R.id.subtitle);
                t.setText(row.getString("st"));
            }else if (mode==1) {
                TextView t;
                t = (TextView) v.findViewById(R.id.t1);
                t.setText(row.getString("t"));
                t = (TextView) v.findViewById(R.id.st1);
                t.setText(row.has("n")?row.getString("n"):"");
                String packval="";

                v.findViewById(R.id.packbox).setVisibility(View.VISIBLE);
                t = (TextView) v.findViewById(R.id.v1);
                // An untouched row shows 0, and its packval line below stays empty until selected
                // exists.
                t.setText(row.has("selected")?row.getString("selected"):"0");
                ImageView iv;
                iv = (ImageView)v.findViewById(R.id.m1);
                iv.setTag(String.valueOf(i));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The button's own tag holds the row index set just above.
                            Integer index = Integer.parseInt(view.getTag().toString());
                            if (index == null) return;
                            JSONObject item = data.get(index);
                            // The first press on an untouched item only records 0 and skips the
                            // callback.
                            if (!item.has("selected")) {
                                item.put("selected",0);
                                return;
                            }
                            int n = item.getInt("selected");
                            // Never goes below zero; at 0 the press does nothing.
                            if (n==0) return;
                            item.put("selected", --n);
                            sc.onComplete("minus");
                            // v1 must stay a sibling of the buttons, and packval must sit inside
                            // their grandparent, for these lookups to work.
                            TextView t = ((TextView)((View)view.getParent()).findViewById(R.id.v1));
                            t.setText(item.has("selected")?item.getString("selected"):"0");
                            t = ((TextView)((View)view.getParent().getParent()).findViewById(R.id.packval));
                            // Uses the decremented n: with pv 3, selected going from 2 to 1 shows
                            // 3 followed by pu.
                            t.setText(String.valueOf(n * item.getInt("pv")) + " " + item.getString("pu"));
                        }catch (Exception e){}
                    }
                });
                iv = (ImageView)v.findViewById(R.id.p1);
                iv.setTag(String.valueOf(i));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Integer index = Integer.parseInt(view.getTag().toString());
                            if (index == null) return;
                            JSONObject item = data.get(index);
                            // When the callback refuses, nothing changes and it is told
                            // maxfreebies instead.
                            if (!sc.canComplete("add")) {
                                sc.onComplete("maxfreebies");
                                return;
                            }
                            // a 2G pack and a 3G pack cannot both be selected
                            if (item.getBoolean("is2g") || item.getBoolean("is3g")) {
                                // Scans every item with selected above 0 and refuses the press
                                // with 2g3g on a clash. Each scanned item and this one must carry
                                // both is2g and is3g, or getBoolean throws and the catch drops the
                                // press.
                                for (int i = 0; i < data.size(); i++) {
                                    JSONObject item1 = data.get(i);
                                    if (item1.has("selected") && item1.getInt("selected") > 0)
                                        if (item1.getBoolean("is2g") && item.getBoolean("is3g") || item1.getBoolean("is3g") && item.getBoolean("is2g")) {
                                            sc.onComplete("2g3g");
                                            return;
                                        }
                                }
                            }
                            if (!item.has("selected")) {
                                item.put("selected",0);
                            }
                            int n = item.getInt("selected");
                            // mxa is read as a string and parsed. At the cap, n is unchanged and
                            // the callback gets maxAllocation with the cap appended, for example
                            // maxAllocation 2.
                            if (n<Integer.valueOf(item.getString("mxa"))) {
                                item.put("selected", ++n);
                                sc.onComplete("plus");
                            }else{
                                sc.onComplete("maxAllocation " + item.getString("mxa"));
                            }
                            TextView t = ((TextView)((View)view.getParent()).findViewById(R.id.v1));
                            t.setText(item.has("selected")?item.getString("selected"):"0");
                            t = ((TextView)((View)view.getParent().getParent()).findViewById(R.id.packval));
                            // Here n is the value after the increment, or the unchanged cap.
                            t.setText(String.valueOf(n * item.getInt("pv")) + " " + item.getString("pu"));
                        }catch (Exception e){}
                    }
                });
                t = (TextView) v.findViewById(R.id.packval);
                // Shows selected times pv followed by pu; for example, 2 and 5 give 10 and then
                // the unit. It stays empty when nothing has been picked yet.
                packval = !row.has("selected")?"":(String.valueOf(row.getInt("selected") * row.getInt("pv")) + " " + row.getString("pu"));
                t.setText(packval);

            }else if (mode==2) {
                TextView t;
                t = (TextView) v.findViewById(R.id.value);
                t.setText(row.getString("v"));
                t = (TextView) v.findViewById(R.id.t2);
                t.setText(row.getString("f"));
                // st2 is set only for a non-empty d; otherwise it keeps the layout's default text.
                if (row.has("d") && row.getString("d").length()>0) {
                    t = (TextView) v.findViewById(R.id.st2);
                    t.setText(row.getString("d"));
                }
            }else if (mode==3) {
                TextView t;
                v.findViewById(R.id.boosterbox).setVisibility(View.VISIBLE);
                t = (TextView) v.findViewById(R.id.v3);
                t.setText(row.has("selected")?row.getString("selected"):"No");
                // The whole row, not a button, toggles selected; its tag is the index set above.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Integer index = Integer.parseInt(view.getTag().toString());
                            if (index == null) return;
                            JSONObject item = data.get(index);
                            // A missing value or No becomes Yes; any other stored value, including
                            // Yes, becomes No.
                            if (!item.has("selected") || item.getString("selected").equals("No"))
                                item.put("selected","Yes");
                            else
                                item.put("selected","No");
                            TextView t = (TextView) view.findViewById(R.id.v3);
                            t.setText(item.getString("selected"));
                        }catch (Exception e){}
                    }
                });
                if (row.has("sn")) {
                    t = (TextView) v.findViewById(R.id.t1);
                    t.setText(row.getString("sn").replaceAll("_"," "));
                }
                // When both sn and vn exist, vn wins because it is written last; underscores
                // become spaces.
                if (row.has("vn")) {
                    t = (TextView) v.findViewById(R.id.t1);
                    t.setText(row.getString("vn").replaceAll("_"," "));
                }
                t = (TextView) v.findViewById(R.id.st1);
                t.setText("Booster");
                t = (TextView) v.findViewById(R.id.packval);
                // pp must be present; without it the exception skips only this last text.
                t.setText("Rs. " + row.getString("pp"));

            }
        } catch (Exception e) {

        }
        return v;
    }
}
