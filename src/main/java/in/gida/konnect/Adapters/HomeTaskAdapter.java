/*
 * Turns a list of task JSONObjects into rows of the home_task_row layout, giving each row an icon,
 * a title, a subtitle, a time or distance label and some optional badges. getView picks a base
 * icon from the row's "a" key. It then may replace that icon with a distance icon (from
 * G.currentLocation and the row's lat/lng) and then with an urgency icon from a per-app time
 * branch, so the last assignment wins. Time left is measured from due dates parsed with the shared
 * df format, either from wall-clock now or through calcTat, which first moves both ends into a
 * 9:00 to 19:30 day. updateData refills the adapter's own list in place and asks the view to
 * redraw.
 */
package in.gida.konnect.Adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.gida.konnect.G;
import in.gida.konnect.Main;
import in.gida.konnect.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No row state is cached per position: every getView call reads everything again from the
 * JSONObject. The only exception is the layout defaults, which are kept in view tags when a row is
 * inflated.
 */
public class HomeTaskAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, not copied. updateData changes it in place, so any caller
     * holding the same list sees the new contents.
     */
    public ArrayList<JSONObject> data;
    /**
     * The pattern has a day, an English three-letter month, a year and a 12-hour time with an
     * AM/PM marker. The same instance is used by getView and calcTat. SimpleDateFormat keeps
     * mutable state, so all parsing must stay on one thread.
     */
    SimpleDateFormat df ;

    public HomeTaskAdapter(ArrayList<JSONObject> data, Context context) {
        this.context = context;
        this.data = data;
        // Locale.ENGLISH makes month names and AM/PM parse the same way whatever the device
        // language is.
        this.df = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
    }

    /**
     * The incoming list must not be null. A null that is not this.data passes the identity check,
     * and the list is emptied before data.size() throws. An empty list leaves the adapter with
     * zero rows.
     */
    public void updateData(ArrayList<JSONObject> data){
        // AppList may have built this adapter on the very list it hands in (its loader thread set
        // it first): clearing this.data would empty both
        if (data == this.data) {
            notifyDataSetChanged();
            return;
        }
        // Items are removed from the front until none are left, so the adapter's list object stays
        // the same while its contents are replaced.
        while (this.data.size()>0){
            this.data.remove(0);
        }
        // Only references are copied, so both lists share the same JSONObjects. Changes getView
        // writes into an item (the app12 title rename, "showRevert") show up in both.
        for (int i=0;i<data.size();i++){
            this.data.add(data.get(i));
        }
        // Without this call the AdapterView would keep drawing the old count and rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids are not stable: after updateData the same id can
        // refer to a different task.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View row = view;

        try{
            // A recycled row keeps the previous item's text, visibility, colors and listeners, so
            // each step below must set or restore whatever it changes.
            if (row==null) {
                LayoutInflater vi = LayoutInflater.from(parent.getContext());
                row = vi.inflate(R.layout.home_task_row, parent, false);
                // Keep the layout's own state of views that only some rows change, so a reused row can be put back
                TextView typeView = (TextView) row.findViewById(R.id.type);
                // The tag is an Object[] of {Integer visibility, ColorStateList}. The binding step
                // casts it back in exactly that order, so both places must change together.
                typeView.setTag(new Object[]{ typeView.getVisibility(), typeView.getTextColors() });
                View countView = row.findViewById(R.id.taskCount);
                // An Integer visibility tag, cast back when the row is bound, so a task count
                // shown for one row is hidden again for the next.
                countView.setTag(countView.getVisibility());
            }
            // The shared JSONObject itself is returned, not a copy. Writes into it later in this
            // method persist in data.
            final JSONObject item = data.get(position);
            // "a" is required. Without it getString throws and the outer catch returns the row
            // without updating it.
            String app = item.getString("a");
            // The default is overwritten by the chain below. Any key it does not list, such as
            // app11 or app13, ends up with app27icon.
            int icon = R.drawable.app1icon;
            if( app.equals("app1") ){
                icon = R.drawable.app1icon;
            }else if( app.equals("app2") ){
                icon = R.drawable.app2icon;
            }else if( app.equals("app3") ){
                icon = R.drawable.app3icon;
            }else if( app.equals("app4") ){
                icon = R.drawable.app4icon;
            }else if( app.equals("app5") ){
                icon = R.drawable.app5icon;
            }else if( app.equals("app6") ){
                icon = R.drawable.app6icon;
            }else if( app.equals("app7") ){
                icon = R.drawable.app7icon;
            }else if( app.equals("app8") ){
                icon = R.drawable.app8icon;
            }else if( app.equals("app9") ){
                icon = R.drawable.app9icon;
            }else if( app.equals("app10") ){
                icon = R.drawable.app10icon;
            }else if( app.equals("app12") ){
                icon = R.drawable.app12icon;
            }else if( app.equals("app14") ){
                icon = R.drawable.app14icon;
            }else if( app.equals("app15") ){
                icon = R.drawable.app15icon;
            }else if( app.equals("app16") ){
                icon = R.drawable.app16icon;
            }else if( app.equals("app17") ){
                icon = R.drawable.app17icon;
            }else if( app.equals("app18") ){
                icon = R.drawable.app18icon;
            }else if( app.equals("app19") ){
                icon = R.drawable.app19icon;
            }else if( app.equals("app20") ){
                icon = R.drawable.app20icon;
            }else if( app.equals("app21") ){
                icon = R.drawable.app21icon;
            }else if( app.equals("app22") ){
                icon = R.drawable.app22icon;
            }else if( app.equals("app23") ){
                icon = R.drawable.app23icon;
            }else if( app.equals("app24") ){
                icon = R.drawable.app24icon;
            }else if( app.equals("app25") ){
                icon = R.drawable.app25icon;
            }else if( app.equals("app26") ){
                icon = R.drawable.app26icon;
            }else{
                icon = R.drawable.app27icon;
            }
            // tat is in minutes when it comes from calcTat. If "vdt" is absent it stays 10000.0.
            // For app1 with neither vdt nor rcdt, 10000 is over 240 and the label is "Delayed".
            double tat = 10000.0;

            String distance = "";
            // "lng" is read without a has-check. If it is missing, getDouble throws before
            // distanceBetween runs, and the empty catch leaves distance "" and the icon unchanged.
            if( G.currentLocation != null && item.has("lat") ){
                try{
                    float result[] = new float[1];
                    // distanceBetween writes the distance in metres into result[0].
                    Location.distanceBetween(
                            G.currentLocation.getLatitude(), G.currentLocation.getLongitude(),
                            item.getDouble("lat"), item.getDouble("lng"),
                            result);
                    // Thresholds are in metres. 350 gives "<500 mts" and locgreen, 750 gives "<1
                    // km" and locyellow. 2600 gives 2600/1000 = 2.6, rounded to "~3 kms", with the
                    // icon unchanged.
                    if( result[0]<500l ){
                        distance = "<500 mts";
                        icon = R.drawable.locgreen;
                    }else if( result[0]<1000l ){
                        distance = "<1 km";
                        icon = R.drawable.locyellow;
                    }else{
                        distance = "~"+Math.round(result[0]/1000)+" kms";
                    }

                    // Distance is hidden while app22 is the current app
                    if( G.app.equals("app22") ){
                        distance = "";
                    }
                }catch (Exception e){

                }
            }
            // Every per-app branch below runs after the distance step, so any icon it sets
            // replaces a location icon. Several branches also blank distance so that only the time
            // label is shown.
            String time = "";
            try{
                if(item.has("vdt")){
                    // calcTat returns minutes from the adjusted now to the adjusted due time,
                    // positive while the due time is ahead.
                    tat = calcTat(item.getString("vdt"));
                }
                if( app.equals("app1") ){
                    if( item.has("rcdt") ){
                        // For app1, "rcdt" replaces vdt and the sign is flipped, so tat becomes
                        // minutes elapsed. For example, rcdt 90 adjusted minutes ago gives calcTat
                        // -90 and tat 90, which is over 60 and shows "<3 hrs" in green.
                        tat = calcTat(item.getString("rcdt")) * -1.0;
                    }
                    if( tat>240 ){
                        time = "Delayed";
                        icon = R.drawable.timered;
                    }else if( tat>180 ){
                        time = "<1 hr";
                        icon = R.drawable.timeamber;
                    }else if( tat>120 ){
                        time = "<2 hrs";
                        icon = R.drawable.timeyellow;
                    }else if( tat>60 ){
                        time = "<3 hrs";
                        icon = R.drawable.timegreen;
                    }else{
                        time = "~4 hrs";
                        icon = R.drawable.timeblue;
                    }
                }else if( app.equals("app2") || app.equals("app3") || app.equals("app14") || app.equals("app18")){
                    // Without "apt" only the sign of tat matters. Any positive tat, including the
                    // 10000 default when vdt is absent, gives "<10 mins".
                    if( !item.has("apt") ){
                        if( tat<=0 ){
                            time = "Delayed";
                            icon = R.drawable.alert;
                        }else{
                            time = "<10 mins";
                            icon = R.drawable.timered;
                        }
                    }else{
                        double mins = 10000.0;
                        if( item.has("apt") ){
                            // mins uses wall-clock time, not calcTat's adjusted day. For example,
                            // 150 minutes ahead gives 150/60 = 2.5, which Math.round turns into
                            // "~3 hrs".
                            long h = df.parse(item.getString("apt")).getTime();
                            long c = new Date().getTime();
                            mins = ((h-c)*1.0)/(60000l);
                        }
                        if( mins<=0 ){
                            time = "Delayed";
                            icon = R.drawable.alert;
                        }else if( mins<=60 ){
                            time = "<1 hr";
                            icon = R.drawable.timered;
                        }else if( mins<=120 ){
                            time = "<2 hrs";
                            icon = R.drawable.timeyellow;
                        }else{
                            time = "~"+Math.round(mins/60l)+" hrs";
                            icon = R.drawable.timegreen;
                        }
                    }
                }else if( app.equals("app4") && item.has("type") ){
                    // A non-integer or missing value makes getInt throw. The outer time catch then
                    // clears time and keeps the icon chosen so far.
                    int type = item.getInt("type");
                    // Rows not in mode 0 reach here. Only types 1 to 5 set a time, while other
                    // types keep the icon chosen so far and an empty time.
                    if( !item.has("mode") || !item.getString("mode").equals("0") ){
                        // Type 1 and types 2 to 5 use the same ladder on tat in minutes. For
                        // example, 200 gives round(3.33) = "~3 hrs" in green.
                        if( type==1 ){
                            if( tat<=0 ){
                                time = "Delayed";
                                icon = R.drawable.alert;
                            }else if(tat<=60 ){
                                time = "<1 hr";
                                icon = R.drawable.timered;
                            }else if(tat<=120 ){
                                time = "<2 hrs";
                                icon = R.drawable.timeyellow;
                            }else{
                                time = "~"+Math.round(tat/60l)+" hrs";
                                icon = R.drawable.timegreen;
                            }
                        }else if( type==2 || type==3 || type==4 || type==5 ){
                            if( tat<=0 ){
                                time = "Delayed";
                                icon = R.drawable.alert;
                            }else if(tat<=60 ){
                                time = "<1 hr";
                                icon = R.drawable.timered;
                            }else if(tat<=120 ){
                                time = "<2 hrs";
                                icon = R.drawable.timeyellow;
                            }else{
                                time = "~"+Math.round(tat/60l)+" hrs";
                                icon = R.drawable.timegreen;
                            }
                        }
                    }else{
                        // Mode "0" rows get a type icon and no time. The layout step later also
                        // collapses them to a 40dp title-only row, since app4 is in that list.
                        if( type==1 ){
                            icon = R.drawable.dbcom;
                        }else if( type==2 ){
                            icon = R.drawable.dbtime;
                        }else if( type==3 ){
                            icon = R.drawable.dytime;
                        }else if( type==4 ){
                            icon = R.drawable.dyionic;
                        }else if( type==5 ){
                            icon = R.drawable.dbbill;
                        }else if( type==6 ){
                            icon = R.drawable.dgtimer;
                        }else{
                            icon = R.drawable.dgbolt;
                        }
                        distance = "";
                    }
                }else if( app.equals("app4") ){
                    // Without vdt only the distance label is cleared, so a location icon chosen
                    // above stays with no label. 1440 minutes is 24 hours of calcTat's adjusted
                    // time.
                    if( !item.has("vdt") ){
                        distance = "";
                    }else if( tat<=0 ){
                        time = "Delayed";
                        icon = R.drawable.alert;
                        distance = "";
                    }else if( tat<1440 ){
                        time = "<24 hours";
                        icon = R.drawable.timeyellow;
                        distance = "";
                    }else{
                        time = "This week";
                        icon = R.drawable.timegreen;
                        distance = "";
                    }
                }else if( app.equals("app6") ){
                    // This branch has its own catch, so a missing uType or vdt clears time and
                    // distance but keeps the icon set before the failure.
                    try{
                        String sType = item.getString("uType");
                        long h = df.parse(item.getString("vdt")).getTime();
                        long c = new Date().getTime();
                        double mins = ((h-c)*1.0)/(60000l);
                        // The past check runs before uType is looked at, so any overdue row is
                        // "Delayed" whatever its uType.
                        if( mins<=0 ){
                            time = "Delayed";
                            icon = R.drawable.alert;
                        }else if( sType.equals("j") ){
                            // The label switches unit at 60 minutes. For example, 45 gives "~45
                            // mins" and 90 gives 1.5, rounded to "~2 hrs". uType only changes the
                            // green threshold: j 30, r 90, w 150, and rw 150 with rcdt or 90
                            // without.
                            time = "~"+Math.round(mins>60 ? mins/60l : mins) +(mins>60 ? " hrs" : " mins");
                            if( mins>30 ) icon = R.drawable.timegreen;
                            else icon = R.drawable.timeyellow;
                        }else if( sType.equals("r") ){
                            time = "~"+Math.round(mins>60 ? mins/60l : mins) +(mins>60 ? " hrs" : " mins");
                            if( mins> 90) icon = R.drawable.timegreen;
                            else icon = R.drawable.timeyellow;
                        }else if( sType.equals("w") ){
                            time = "~"+Math.round(mins>60 ? mins/60l : mins) +(mins>60 ? " hrs" : " mins");
                            if( mins> 150) icon = R.drawable.timegreen;
                            else icon = R.drawable.timeyellow;
                        }else if( sType.equals("rw") ){
                            time = "~"+Math.round(mins>60 ? mins/60l : mins) +(mins>60 ? " hrs" : " mins");
                            distance = "";
                            if( mins> (item.has("rcdt") ? 150 : 90 )) icon = R.drawable.timegreen;
                            else icon = R.drawable.timeyellow;
                        }else{
                            time = "";
                        }
                        distance = "";
                    }catch (Exception e){
                        e.printStackTrace();
                        distance = "";
                        time = "";
                    }
                }else if( app.equals("app7") ){
                    // app7 only sets an icon and leaves time empty. The result depends on whether
                    // "fd" is present: without it, vdt more than three days ahead gives timered,
                    // more than one day gives timeyellow, anything else gives timegreen. With fd,
                    // past gives red, within a day gives yellow, later gives green.
                    if( !item.has("fd") ){
                        long h = df.parse(item.getString("vdt")).getTime();
                        long c = new Date().getTime();
                        double diff = (h-c)*1.0;
                        if( diff>3*24*3600l*1000l ){
                            icon = R.drawable.timered;
                        }else if( diff>24*3600l*1000l ){
                            icon = R.drawable.timeyellow;
                        }else{
                            icon = R.drawable.timegreen;
                        }
                    }else{
                        long h = df.parse(item.getString("fd")).getTime();
                        long c = new Date().getTime();
                        double diff = (h-c)*1.0;
                        if( diff<0 ){
                            icon = R.drawable.timered;
                        }else if( diff<24*3600l*1000l ){
                            icon = R.drawable.timeyellow;
                        }else{
                            icon = R.drawable.timegreen;
                        }
                    }
                }else if( app.equals("app8") ){
                    // This formatter drops the time of day, so comparing two formatted strings
                    // tests whether they fall on the same calendar day.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);
                    // Role values outside the listed ones leave the icon as it was when this
                    // branch started.
                    if( G.user.app8Role.equals("r99") || G.user.app8Role.equals("r96") ){
                        icon = R.drawable.app8icon;
                    }else if( G.user.app8Role.equals("r100") ){
                        // For an accepted row without "install", tat is in calcTat minutes. 14400
                        // minutes is 240 hours of adjusted time, so anything sooner is yellow.
                        if( item.has("sprAccept") ){
                            if( item.has("install") ){
                                String dStatus = "";
                                if( item.has("drs") ){
                                    dStatus = item.getString("drs");
                                }
                                if( dStatus.equals("Breakdown") || dStatus.equals("Reached") ){
                                    icon = R.drawable.timered;
                                }else if( dStatus.equals("Started") ){
                                    icon = R.drawable.timegreen;
                                }else{
                                    icon = R.drawable.timeyellow;
                                }
                            }else if( tat<0 ){ icon = R.drawable.timered;
                            }else if( tat<14400 ){ icon = R.drawable.timeyellow;
                            }else{ icon = R.drawable.timegreen; }
                        }else{
                            // If vdt is missing, getString throws and the outer catch keeps the
                            // current icon. If vdt is on today's date the row is red, whatever the
                            // time of day.
                            Date taskDate = df.parse(item.getString("vdt"));
                            if( formatter.format(new Date()).equals(formatter.format(taskDate)) ){ icon = R.drawable.timered;
                            }else if( tat<0 ){ icon = R.drawable.timeamber;
                            }else{ icon = R.drawable.timegreen; }
                        }
                    }else if( G.user.app8Role.equals("r101") || G.user.app8Role.equals("r102") ){
                        // These roles key on "tocoAccept" and skip the install check. Once
                        // accepted, "drs" alone picks the icon.
                        if( item.has("tocoAccept") ){
                            String dStatus = "";
                            if( item.has("drs") ){
                                dStatus = item.getString("drs");
                            }
                            if( dStatus.equals("Breakdown") || dStatus.equals("Reached") ){
                                icon = R.drawable.timered;
                            }else if( dStatus.equals("Started") ){
                                icon = R.drawable.timegreen;
                            }else{
                                icon = R.drawable.timeyellow;
                            }
                        }else{
                            Date taskDate = df.parse(item.getString("vdt"));
                            if( formatter.format(new Date()).equals(formatter.format(taskDate)) ){
                                icon = R.drawable.timered;
                            }else if( tat<0 ){
                                icon = R.drawable.timeamber;
                            }else{
                                icon = R.drawable.timegreen;
                            }
                        }
                    }
                }else if( app.equals("app9") ){
                    long h = df.parse(item.getString("vdt")).getTime();
                    long c = new Date().getTime();
                    // hours is computed from wall-clock time. For example, 5.7 gives "5+ hrs" in
                    // green, 1.5 gives "<2 hrs", 0.4 gives "<1 hr" and 0 or less gives "Delayed".
                    // Exactly 1.0 gives "<1 hr" here, while app16, app19 and app20 compare with
                    // >=1.0 and give "<2 hrs".
                    double hours = ((h-c)*1.0)/(3600l*1000l);
                    if( hours>2.0 ){
                        time = String.format("%d+ hrs", (int)Math.floor(hours));
                        icon = R.drawable.timegreen;
                    }else if( hours>1.0 ){
                        time = "<2 hrs";
                        icon = R.drawable.timeyellow;
                    }else if( hours>0.0 ){
                        time = "<1 hr";
                        icon = R.drawable.timeamber;
                    }else{
                        time = "Delayed";
                        icon = R.drawable.timered;
                    }
                    distance = "";
                }else if( app.equals("app10") ){
                    // These roles require "type", and mode is read with getInt here, while the
                    // layout step compares getString("mode") with "0".
                    if( G.user.app10Role.equals("r143") || G.user.app10Role.equals("r144") || G.user.app10Role.equals("r145") ){
                        int type = item.getInt("type");
                        if( item.has("mode") && item.getInt("mode")==0 ){
                            if( type==1 ){ icon = R.drawable.dbbolt;
                            }else if( type==2 ){ icon = R.drawable.dbpulse;
                            }else if( type==3 ){ icon = R.drawable.dbcom;
                            }else if( type==4 ){ icon = R.drawable.dbboxes;
                            }else if( type==5 ){ icon = R.drawable.dbcart;
                            }else{ icon = R.drawable.dbbill; }
                        }else{
                            if( type==2 ){ icon = R.drawable.dguser;
                            }else{
                                long h = df.parse(item.getString("vdt")).getTime();
                                long c = new Date().getTime();
                                // days is measured from now to vdt. For example, 10 days gives
                                // yellow, 3 days gives amber and a past date gives red. Type 2
                                // skips the date and always shows dguser.
                                double days = ((h-c)*1.0)/((1000l*60l*60l*24l));
                                if( days<0 ){
                                    icon = R.drawable.timered;
                                }else if( days<7 ){
                                    icon = R.drawable.timeamber;
                                }else if( days<15 ){
                                    icon = R.drawable.timeyellow;
                                }else{
                                    icon = R.drawable.timegreen;
                                }
                            }
                        }
                    }else{
                        // Other roles use the same hour ladder as app9, including its >1.0
                        // boundary, and they also set a time label.
                        long h = df.parse(item.getString("vdt")).getTime();
                        long c = new Date().getTime();
                        double hours = ((h-c)*1.0)/(3600l*1000l);
                        if( hours>2.0 ){
                            time = String.format("%d+ hrs", (int)Math.floor(hours));
                            icon = R.drawable.timegreen;
                        }else if( hours>1.0 ){
                            time = "<2 hrs";
                            icon = R.drawable.timeyellow;
                        }else if( hours>0.0 ){
                            time = "<1 hr";
                            icon = R.drawable.timeamber;
                        }else{
                            time = "Delayed";
                            icon = R.drawable.timered;
                        }
                    }
                }else if( app.equals("app12") ){
                    // "type" is read before cdt is checked, so an app12 row without "type" fails
                    // the whole time step.
                    int type = item.getInt("type");
                    if( !item.has("mode") || !item.getString("mode").equals("0") ){
                        // The checks apply in priority order: completed ("cdt") gives check, a
                        // type other than 2 or 3 gives dbcom, "noEdit" gives dblog, and only what
                        // remains is timed from "fd2".
                        if( item.has("cdt") ){
                            distance = "";
                            icon = R.drawable.check;
                        }else if( type!=2 && type!=3 ){
                            distance = "";
                            icon = R.drawable.dbcom;
                        }else if( item.has("noEdit") ){
                            distance = "";
                            icon = R.drawable.dblog;
                        }else{
                            // With no "fd2", mins stays 10000.0.
                            double mins = 10000.0;
                            if( item.has("fd2") ){
                                long h = df.parse(item.getString("fd2")).getTime();
                                long c = new Date().getTime();
                                mins = ((h-c)*1.0)/60000l;
                            }
                            if( mins<=0 ){
                                time = "Delayed";
                                icon = R.drawable.alert;
                            }else if( mins<=60 ){
                                time = "<1 hr";
                                icon = R.drawable.timered;
                            }else if( mins<=120 ){
                                time = "<2 hrs";
                                icon = R.drawable.timeyellow;
                            }else if( mins!=10000 ){
                                time = "~"+Math.round(mins/60l)+" hrs";
                                icon = R.drawable.timegreen;
                            }else{
                                icon = R.drawable.check;
                            }
                        }
                    }else{
                        if( type==1 ){ icon = R.drawable.dbtype;
                        }else if( type==2 ){ icon = R.drawable.dbbill;
                        }else if( type==3 ){ icon = R.drawable.dybill;
                        }else if( type==4 ){ icon = R.drawable.timeamber;
                        }else if( type==5 ){ icon = R.drawable.timegreen;
                        }else if( type==6 ){ icon = R.drawable.dycom;
                        }else if( type==7 ){ icon = R.drawable.dyremarks;
                        }else if( type==11 ){ icon = R.drawable.dyemail;
                        }else if( type==12 ){ icon = R.drawable.dbhome;
                        }else if( type==15 ){ icon = R.drawable.cross;
                        }else{ icon = R.drawable.dblines; }
                        // Before 14:00 local time the first shift key is used, after that the
                        // second. The icon is tick only when the value G.sp holds for that key
                        // equals today's date in dd-MM-yyyy form; otherwise it is alert.
                        if( type==15 ){
                            Calendar c = Calendar.getInstance();
                            c.setTime(new Date());
                            int hour = c.get(Calendar.HOUR_OF_DAY);
                            String key = hour<14 ? "firstAttendance" : "secondAttendance";
                            String attHour = G.sp.getString(key, null);
                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
                            if( attHour!=null && attHour.equals(formatter.format(new Date())) ){
                                icon = R.drawable.tick;
                            }else{
                                icon = R.drawable.alert;
                            }
                            if( item.getString("t").equals("Attendance") ){
                                // The title is rewritten inside the shared item. Because the test
                                // needs exactly "Attendance", this happens at most once per
                                // object, and later binds keep whichever shift label was written
                                // first.
                                item.put("t", key.equals("firstAttendance") ? "First Shift Attendance" : "Second Shift Attendance");
                            }
                        }
                        distance = "";
                    }
                }else if( app.equals("app16") ){
                    long h = df.parse(item.getString("vdt")).getTime();
                    long c = new Date().getTime();
                    double hours = ((h-c)*1.0)/(3600l*1000l);
                    if( hours>2.0 ){
                        time = String.format("%d+ hrs", (int)Math.floor(hours));
                        icon = R.drawable.timegreen;
                    }else if( hours>=1.0 ){
                        time = "<2 hrs";
                        icon = R.drawable.timeyellow;
                    }else if( hours>0.0 ){
                        time = "<1 hr";
                        icon = R.drawable.timeamber;
                    }else{
                        time = "Delayed";
                        icon = R.drawable.timered;
                    }
                }else if( app.equals("app17") ){
                    // tat is reassigned here in hours, not calcTat minutes, so the 2 and 1
                    // thresholds below are hours.
                    if( item.has("vdt") ){
                        long h = df.parse(item.getString("vdt")).getTime();
                        long c = new Date().getTime();
                        tat = ((h-c)*1.0)/(3600l*1000l);
                    }

                    // Mode 0 and mode 3 rows get a type icon and a cleared distance, and no time
                    // label.
                    if( item.has("mode") && (item.getInt("mode")==0 || item.getInt("mode")==3) ){
                        int type = item.getInt("type");
                        if( type==1 || type==2 ){ icon = R.drawable.dbtype;
                        }else if( type==3 ){ icon = R.drawable.s2s;
                        }else if( type==4 ){ icon = R.drawable.ic_postpaid;
                        }else icon = R.drawable.dth;
                        distance = "";
                    }else if( tat>2 ){
                        time = String.format("%d+ hrs", (int)Math.floor(tat));
                        icon = R.drawable.timegreen;
                    }else if( tat>=1 ){ time = "<2 hrs"; icon = R.drawable.timeyellow;
                    }else if( tat>0 ){ time = "<1 hr"; icon = R.drawable.timeamber;
                    }else{
                        time = "Delayed";
                        icon = R.drawable.timered;
                    }
                }else if( app.equals("app19") ){
                    long h = df.parse(item.getString("vdt")).getTime();
                    long c = new Date().getTime();
                    double hours = ((h-c)*1.0)/(3600l*1000l);
                    if( hours>2.0 ){
                        time = String.format("%d+ hrs", (int)Math.floor(hours));
                        icon = R.drawable.timegreen;
                    }else if( hours>=1.0 ){
                        time = "<2 hrs";
                        icon = R.drawable.timeyellow;
                    }else if( hours>0.0 ){
                        time = "<1 hr";
                        icon = R.drawable.timeamber;
                    }else{
                        time = "Delayed";
                        icon = R.drawable.timered;
                    }
                }else if( app.equals("app20") ){
                    // Without "apt", time stays empty and the icon keeps its earlier value, so the
                    // time view falls back to the distance text.
                    if( item.has("apt") ){
                        long h = df.parse(item.getString("apt")).getTime();
                        long c = new Date().getTime();
                        double hours = ((h-c)*1.0)/(3600l*1000l);
                        if( hours>2.0 ){
                            time = String.format("%d+ hrs", (int)Math.floor(hours));
                            icon = R.drawable.timegreen;
                        }else if( hours>=1.0 ){
                            time = "<2 hrs";
                            icon = R.drawable.timeyellow;
                        }else if( hours>0.0 ){
                            time = "<1 hr";
                            icon = R.drawable.timeamber;
                        }else{
                            time = "Delayed";
                            icon = R.drawable.timered;
                        }
                    }
                }else if( app.equals("app21") && item.has("type") ){
                    int type = item.getInt("type");
                    if( item.has("mode") && item.getInt("mode")==0 ){
                        // modeType reads the same "type" key as type, so both hold the same value.
                        int modeType = item.getInt("type");
                        if( modeType==1 || modeType==4 || modeType==3 || modeType==6 ){ icon = R.drawable.dbcom;
                        }else if( modeType==2 ){ icon = R.drawable.dgboxes;
                        }else if( modeType==9 ){ icon = R.drawable.dblocation;
                        }else if( modeType==8 ){ icon = R.drawable.dyinfo;
                        }else if( modeType==5 ){ icon = R.drawable.alert;
                        }else{
                            icon = R.drawable.dypulse;
                        }
                    }else{
                        if( type==1 ){
                            icon = R.drawable.dbcom;
                        }else{
                            icon = R.drawable.dycom;
                        }
                    }
                    distance = "";
                }
            }catch (Exception e){
                e.printStackTrace();
                time = "";
            }
            // A separate try, so a binding failure still returns the row. Views after the failing
            // call keep whatever the recycled row showed.
            try{
                ImageView appIcon = (ImageView) row.findViewById(R.id.appicon);
                appIcon.setImageResource(icon);

                TextView title = (TextView) row.findViewById(R.id.title);
                if( item.has("t") ){
                    title.setText(item.getString("t"));
                }
                TextView typeLabel = (TextView) row.findViewById(R.id.type);
                // The inflate-time defaults are restored before the isMW, isSwap and cocn steps,
                // so a recycled row does not carry over another item's badge text visibility or
                // red or blue color.
                Object[] typeState = (Object[]) typeLabel.getTag();
                typeLabel.setVisibility((Integer) typeState[0]);
                typeLabel.setTextColor((ColorStateList) typeState[1]);
                View countView = row.findViewById(R.id.taskCount);
                countView.setVisibility((Integer) countView.getTag());
                // isMW true shows "MW" in the layout color, false shows "RF" in red.
                if( item.has("isMW") ){
                    TextView type1 = (TextView) row.findViewById(R.id.type);
                    type1.setText( item.getBoolean("isMW") ? "MW" : "RF");
                    if( !item.getBoolean("isMW") ){
                        type1.setTextColor(Color.parseColor("#c0091f"));
                    }
                    type1.setVisibility(View.VISIBLE);
                }
                // isSwap runs after isMW and overwrites the text with "SWAP". It turns blue only
                // when isMW is absent or false (optBoolean defaults to false). With isMW true the
                // text stays in the default color.
                if( item.has("isSwap") ){
                    TextView type1 = (TextView) row.findViewById(R.id.type);
                    type1.setText("SWAP");
                    if( !item.optBoolean("isMW") ){
                        type1.setTextColor(Color.parseColor("#303F9F"));
                    }
                    type1.setVisibility(View.VISIBLE);
                }

                TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
                TextView time1 = (TextView) row.findViewById(R.id.time);

                // For example, with G.app non-null, "st" set to "Pending" and distance "<1 km",
                // the subtitle is "Pending (<1 km)". When G.app is null it is prefixed with the
                // app's name and a comma.
                String phone = G.app == null ? ( G.getAppName(app) + ", " ) : "";
                phone += item.has("st") ? item.getString("st") : "";
                phone+=  ( distance.length()>0 ? " (" +distance+")" : "");
                // Mode "0" rows of the listed apps become compact: subtitle and time hidden, a
                // 40dp minimum height and a vertically centered title.
                if( ( item.getString("a").equals("app12") || item.getString("a").equals("app4") || item.getString("a").equals("app10") || item.getString("a").equals("app17")  || item.getString("a").equals("app20") || item.getString("a").equals("app21")) && item.has("mode") && item.getString("mode").equals("0") ){
                    subtitle.setVisibility(View.GONE);
                    time1.setVisibility(View.GONE);
                    row.setMinimumHeight( G.dpToPx(40,row.getContext()));
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
                    // The else branch removes this rule again by passing 0, so a recycled compact
                    // row goes back to the normal layout.
                    lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    title.setLayoutParams(lp);
                    if( item.getString("a").equals("app20") && item.has("type") ) {
                        // For app20 types 1 to 5 the badge shows the G.taskCounts entry for that
                        // type's key, or "0" when the key is absent. For example, type 3 reads
                        // "a20install".
                        if (item.getInt("type") == 1 | item.getInt("type") == 2 | item.getInt("type") == 3 | item.getInt("type") == 4 | item.getInt("type") == 5) {
                            TextView taskCount = (TextView)row.findViewById(R.id.taskCount);
                            taskCount.setVisibility(View.VISIBLE);
                            if( item.getInt("type")==1 ){taskCount.setText(G.taskCounts.containsKey("a20deply")? ""+String.valueOf(G.taskCounts.get("a20deply")):"0");}
                            else if(item.getInt("type")==2){taskCount.setText(G.taskCounts.containsKey("a20infra")? ""+String.valueOf(G.taskCounts.get("a20infra")):"0");}
                            if( item.getInt("type")==3 ){taskCount.setText(G.taskCounts.containsKey("a20install")? ""+String.valueOf(G.taskCounts.get("a20install")):"0");}
                            if( item.getInt("type")==4 ){taskCount.setText(G.taskCounts.containsKey("a20test")? ""+String.valueOf(G.taskCounts.get("a20test")):"0");}
                            if( item.getInt("type")==5 ){taskCount.setText(G.taskCounts.containsKey("a20ass")? ""+String.valueOf(G.taskCounts.get("a20ass")):"0");}
                        }
                    }
                }else{
                    // "<br>" becomes a line break in the plain-text subtitle. An empty subtitle is
                    // hidden so it takes no space.
                    subtitle.setText( phone.replaceAll("<br>", "\r\n"));
                    subtitle.setVisibility( phone.length()>0 ? View.VISIBLE : View.GONE);
                    row.setMinimumHeight( G.dpToPx(75,row.getContext()));
                    time1.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    title.setLayoutParams(lp);
                }

                // Only one branch runs, in this order: an explicit "alert" text, app1 flags, app1
                // cocn count, app17 "la", app20 "ass", then the two app21 forms. Only the last
                // else sets alerts to GONE.
                TextView alerts = (TextView) row.findViewById(R.id.alerts);
                if( item.has("alert") ){
                    alerts.setVisibility(View.VISIBLE);
                    alerts.setText(item.getString("alert"));
                }else if (app.equals("app1") && (item.has("sct") || item.has("rv") || item.has("hrp") ) ){
                    alerts.setVisibility(View.VISIBLE);
                    String channel = item.has("sct") ? item.getString("sct") : "";
                    String reverification = item.has("rv") ? " | Reverification case" : "";
                    String pinFlag = item.has("hrp") ? " | High Risk Pincode" : "";
                    String bbFlag = item.has("hrs") ? " | High Risk Sales Channel" : "";
                    alerts.setText((channel.length()>0 ? "Sales channel: " : "")+channel+reverification+pinFlag+bbFlag);
                }else if( app.equals("app1") && item.has("cocn") ){
                    // The cocn count goes into the type badge, not the alerts view. For example,
                    // an array of 3 shows "3".
                    TextView type = (TextView) row.findViewById(R.id.type);
                    type.setVisibility(View.VISIBLE);
                    int count = 0;
                    if( item.has("cocn") ){
                        count = item.getJSONArray("cocn").length();
                    }
                    type.setText(""+count);
                }else if( app.equals("app17") && item.has("la") ){
                    if( item.getJSONObject("la").has("fromBin") ){
                        alerts.setText("Forwarded from "+item.getJSONObject("la").getString("fromBin"));
                    }
                    alerts.setVisibility(View.VISIBLE);
                }else if( app.equals("app20") && item.has("ass") ){
                    alerts.setVisibility(View.VISIBLE);
                    alerts.setText("Assurance");
                }else if( item.getString("a").equals("app21") && item.has("s") && item.has("isComp") ){
                    // These app21 branches replace the title and subtitle set above with "s" and
                    // HTML built from "ad" and other keys. A missing key throws into the binding
                    // catch, leaving the time label unset.
                    title.setText(item.getString("s"));
                    subtitle.setText(Html.fromHtml(item.getString("ad")+"<br>"+ item.getString("cmn") + "<br>" + item.getString("pd")));
                } else if( item.getString("a").equals("app21") && item.has("s") ){
                    title.setText(item.getString("s"));
                    subtitle.setText(Html.fromHtml(item.getString("ad")+"<br>"+ item.getString("cn")));
                } else{
                    alerts.setVisibility(View.GONE);
                }

                // 0 means the color is not changed. Only the app1 branch below sets a color.
                int timeColor = 0;

                // The click handler captures this row's final item. It writes "showRevert" into
                // the shared item and hands it to Main.showDetails. The context must be a Main;
                // the cast happens at click time and only JSONException is caught there.
                if( item.has("id") && app.equals("app21") && item.has("status") ){
                    ImageView cancelimg = (ImageView) row.findViewById(R.id.cancelimg);
                    cancelimg.setVisibility(View.VISIBLE);
                    cancelimg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                item.put("showRevert",1);
                                ((Main) context).showDetails(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
                // Status comes from the last "avl" entry's "avs": "Hold" gives yellow, any other
                // value gives "Neg" in red, and no entries gives "New" in green. time is never
                // null here, so it becomes the time label plus a line break plus the status, for
                // example "<1 hr" followed by "Hold".
                if( app.equals("app1") ){
                    String status = "New";
                    timeColor = 0xFF22CC22;
                    try {
                        if (item.has("avl")) {
                            JSONArray avl = item.getJSONArray("avl");
                            if (avl.length() > 0) {
                                if( avl.getJSONObject(avl.length()-1).getString("avs").equals("Hold") ) {
                                    status = "Hold";
                                    timeColor = 0xFFE5B800;
                                }else{
                                    status = "Neg";
                                    timeColor = 0xFFFF2222;
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    time = (time==null ? status : time+"\r\n"+status);
                }
                // When no time label was set, the time view shows the distance text instead, so
                // rows without a due date can still show "~3 kms".
                time1.setText(time.length()<=0 ? distance : time);
                if( timeColor!=0 ) time1.setTextColor(timeColor);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return row;
    }

    /**
     * The result is minutes from now to dt, with both ends first moved into a 9:00 to 19:30 day.
     * For example, at 20:00 with dt at 10:00 the next day, now moves to 9:00 the next day and the
     * result is 60. A parse failure returns 1000.0.
     */
    private double calcTat(String dt){
        double tat = 1000.0;
        try{
            Date vDate = df.parse(dt);
            Date cDate = new Date();
            Calendar ic = Calendar.getInstance();
            ic.setTime(vDate);
            // A due time before 9:00 moves to 13:00 the same day. The 19:30 check that follows
            // reads the updated calendar, so a time moved to 13:00 is not shifted again.
            if( ic.get(Calendar.HOUR_OF_DAY)<9 ){
                ic.set(Calendar.HOUR_OF_DAY, 13);
                ic.set(Calendar.MINUTE, 0);
                vDate = ic.getTime();
            }
            if( (ic.get(Calendar.HOUR_OF_DAY)==19 && ic.get(Calendar.MINUTE)>30)  || ic.get(Calendar.HOUR_OF_DAY)>19 ){
                // A due time after 19:30 moves to 13:00 the next day: 24 hours are added first,
                // then the hour and minute are set. Seconds and milliseconds are kept.
                ic.setTime(new Date(vDate.getTime()+ 24*60*60*1000L));
                ic.set(Calendar.HOUR_OF_DAY, 13);
                ic.set(Calendar.MINUTE, 0);
                vDate = ic.getTime();
            }
            ic.setTime(cDate);
            // Now is moved to 9:00 the same day before 9:00, or to 9:00 the next day after 19:30,
            // so overnight hours before the next morning do not count.
            if( ic.get(Calendar.HOUR_OF_DAY)<9 ){
                ic.set(Calendar.HOUR_OF_DAY, 9);
                ic.set(Calendar.MINUTE, 0);
                cDate = ic.getTime();
            }
            if( (ic.get(Calendar.HOUR_OF_DAY)==19 && ic.get(Calendar.MINUTE)>30)  || ic.get(Calendar.HOUR_OF_DAY)>19 ){
                ic.setTime(new Date(cDate.getTime()+ 24*60*60*1000L));
                ic.set(Calendar.HOUR_OF_DAY, 9);
                ic.set(Calendar.MINUTE, 0);
                cDate = ic.getTime();
            }
            // Milliseconds are divided by 60000 to get minutes. The result is negative once the
            // adjusted due time has passed, which the callers treat as "Delayed".
            tat = ((vDate.getTime()-cDate.getTime())*1.0)/(60l*1000l);
        }catch (Exception e){

        }
        return tat;
    }
}
