/*
 * Holds a user's identity strings, many optional per-app role, config and list fields, and two
 * lists of app names, and converts them to and from JSON. The JSONObject constructor parses an
 * incoming payload in which id, name, mobile, apps and web are required, and stamps loginDate with
 * today's date. toJSON produces the stored form, fromJSON parses that form with every key
 * optional, and save writes it to SharedPreferences on a background thread. The payload keeps the
 * web-app list under "web" while the stored form uses "webApps", so each form must go to its own
 * reader.
 */
package in.gida.konnect;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class User {

    /**
     * Identity fields default to empty strings, so toJSON always has a value to write; the
     * no-argument constructor leaves loginDate empty until fromJSON fills it.
     */
    public String id = "", name = "", mobile = "", email = "", loginDate = "";
    /**
     * Per-app fields stay null when their key is absent, and toJSON omits null ones, so absence
     * survives a save and reload.
     */
    public String app4Role, app6Config, app10TSMType, app8Role, app14Role, app17Role, app19Role, app20Role, app22Role, app23Role, app24Role, app25Role, app26Role;
    public String app21Role, app2Role, app27Role;
    public String app5Role, app6Role, app9Role, app10Role, app12Role, app1Type, app16Role;
    public String app6DeactivationDt, app17DeactivationDt, app21DeactivationDt;
    /**
     * List fields are taken from the payload with getJSONArray and written back by toJSON under
     * the same keys.
     */
    public JSONArray app17IR, app17FR, app17FFC, app17RC, app17DR, app17DC, app17RRC, app19RR, app19CR, app19JR, app19RAR, app6CR, app6Cities, app5Cities, app20RC, app20FFC;
    public JSONArray app17NHCR, app17NHCSR;
    /**
     * The only nested object field; it is read with getJSONObject, so a non-object value under its
     * key throws.
     */
    public JSONObject app12MarketActivity;
    public JSONArray app7Disp, app12Tags, app21Pincodes, app21Territory;

    /**
     * Both constructors create these lists, so they start empty rather than null.
     */
    public ArrayList<String> apps, webApps;

    /**
     * Used by fromJSON, which fills fields from the stored form; loginDate is not stamped here.
     */
    public User(){
        apps = new ArrayList<>();
        webApps = new ArrayList<>();
    }

    /**
     * Builds a user from a payload. One try block covers every read, so the first failing read
     * ends parsing and the object keeps only the fields set before it.
     */
    public User(JSONObject data){
        // Locale.ENGLISH fixes the month abbreviation regardless of device language; the result is
        // day, three-letter month and four-digit year.
        loginDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date());
        apps = new ArrayList<>();
        webApps = new ArrayList<>();
        try{
            // id, name and mobile are read without a has check, so a missing one throws and leaves
            // every later field at its default, including empty app lists.
            id = data.getString("id");
            name = data.getString("name");
            mobile = data.getString("mobile");

            // email is optional and keeps its empty default when absent.
            if(data.has("email"))
                email = data.getString("email");

            // Each optional key is checked with has first, because a missing key would throw and
            // skip all later keys; a present value of the wrong type for getJSONArray or
            // getJSONObject still throws and does skip them.
            if(data.has("app4Role"))
                app4Role = data.getString("app4Role");
            if(data.has("app5Role"))
                app5Role = data.getString("app5Role");
            if(data.has("app6Role"))
                app6Role = data.getString("app6Role");
            if(data.has("app5Cities"))
                app5Cities = data.getJSONArray("app5Cities");
            if(data.has("app6Cities"))
                app6Cities = data.getJSONArray("app6Cities");
            if(data.has("app6CR"))
                app6CR = data.getJSONArray("app6CR");
            if(data.has("app7Disp"))
                app7Disp = data.getJSONArray("app7Disp");
            if(data.has("app8Role"))
                app8Role = data.getString("app8Role");
            if(data.has("app9Role"))
                app9Role = data.getString("app9Role");
            if(data.has("app10Role"))
                app10Role = data.getString("app10Role");
            if(data.has("app10TSMType"))
                app10TSMType = data.getString("app10TSMType");
            if(data.has("app12Role"))
                app12Role = data.getString("app12Role");
            if(data.has("app12Tags"))
                app12Tags = data.getJSONArray("app12Tags");
            if(data.has("app12MarketActivity"))
                app12MarketActivity = data.getJSONObject("app12MarketActivity");
            if(data.has("app1Type"))
                app1Type = data.getString("app1Type");
            if(data.has("app6Config"))
                app6Config = data.getString("app6Config");
            if(data.has("app16Role"))
                app16Role = data.getString("app16Role");
            if(data.has("app17IR"))
                app17IR = data.getJSONArray("app17IR");
            if(data.has("app17FFC"))
                app17FFC = data.getJSONArray("app17FFC");
            if(data.has("app17RRC"))
                app17RRC = data.getJSONArray("app17RRC");
            if(data.has("app17RC"))
                app17RC = data.getJSONArray("app17RC");
            if(data.has("app17DR"))
                app17DR = data.getJSONArray("app17DR");
            if(data.has("app17DC"))
                app17DC = data.getJSONArray("app17DC");
            if(data.has("app17NHCR"))
                app17NHCR = data.getJSONArray("app17NHCR");
            if(data.has("app17NHCSR"))
                app17NHCSR = data.getJSONArray("app17NHCSR");
            if(data.has("app17FR"))
                app17FR = data.getJSONArray("app17FR");
            if(data.has("app17Role"))
                app17Role = data.getString("app17Role");
            if(data.has("app19Role"))
                app19Role = data.getString("app19Role");
            if(data.has("app19RR"))
                app19RR = data.getJSONArray("app19RR");
            if(data.has("app19CR"))
                app19CR = data.getJSONArray("app19CR");
            if(data.has("app19RAR"))
                app19RAR = data.getJSONArray("app19RAR");
            if(data.has("app19JR"))
                app19JR = data.getJSONArray("app19JR");
            if(data.has("app20FFC"))
                app20FFC = data.getJSONArray("app20FFC");
            if(data.has("app20RC"))
                app20RC = data.getJSONArray("app20RC");
            if(data.has("app20Role"))
                app20Role = data.getString("app20Role");
            if(data.has("app14Role"))
                app14Role = data.getString("app14Role");
            if(data.has("app2Role"))
                app2Role = data.getString("app2Role");
            if(data.has("app21Role"))
                app21Role = data.getString("app21Role");
            if(data.has("app21Pincodes"))
                app21Pincodes = data.getJSONArray("app21Pincodes");
            if(data.has("app21Territory"))
                app21Territory = data.getJSONArray("app21Territory");
            if(data.has("app22Role"))
                app22Role = data.getString("app22Role");
            if(data.has("app23Role"))
                app23Role = data.getString("app23Role");
            if(data.has("app24Role"))
                app24Role = data.getString("app24Role");
            if(data.has("app25Role"))
                app25Role = data.getString("app25Role");
            if(data.has("app26Role"))
                app26Role = data.getString("app26Role");
            if(data.has("app27Role"))
                app27Role = data.getString("app27Role");
            // Deactivation dates are kept as the payload's strings; nothing here parses them.
            if(data.has("app6DeactivationDt"))
                app6DeactivationDt = data.getString("app6DeactivationDt");
            if(data.has("app17DeactivationDt"))
                app17DeactivationDt = data.getString("app17DeactivationDt");
            if(data.has("app21DeactivationDt"))
                app21DeactivationDt = data.getString("app21DeactivationDt");

            // apps is required; it comes after the optional keys, so its absence loses only the
            // app and web lists.
            JSONArray appsArray = data.getJSONArray("apps");
            for(int i=0; i<appsArray.length(); i++) {
                String app = appsArray.getString(i);
                apps.add(app);
            }
            // The web list is read from key "web", while toJSON writes it as "webApps", so
            // fromJSON, not this constructor, reads the stored form.
            JSONArray webArray = data.getJSONArray("web");
            for(int i=0; i<webArray.length(); i++)
                webApps.add(webArray.getString(i));

        }catch (Exception e){
            // A constructor cannot return null, so on failure the caller receives a partly filled
            // User rather than an error.
            e.printStackTrace();
        }
    }


    /**
     * Writes the user to the JSON form that fromJSON reads, returning null if any put throws.
     */
    public JSONObject toJSON(){
        JSONObject data = new JSONObject();
        try{

            // The five identity keys are always written, even when empty, so fromJSON always finds
            // them in a saved user.
            data.put("id", id);
            data.put("name", name);
            data.put("mobile", mobile);
            data.put("email", email);
            // loginDate is saved so a reloaded user keeps the date stamped by the payload
            // constructor.
            data.put("loginDate", loginDate);


            // Only app4Role, app5Role and app6Role also skip empty strings: an app4Role of "" is
            // not written, so fromJSON leaves it null, whereas an app8Role of "" is written and
            // comes back as "".
            if(app4Role != null && app4Role.length()>0)
                data.put("app4Role", app4Role);

            if(app5Role != null && app5Role.length()>0)
                data.put("app5Role", app5Role);

            if(app6Role != null && app6Role.length()>0)
                data.put("app6Role", app6Role);
            // From here on, fields are written whenever non-null, so an empty string or empty
            // array is still saved.
            if(app5Cities != null)
                data.put("app5Cities", app5Cities);
            if(app6Cities != null)
                data.put("app6Cities", app6Cities);
            if(app6CR != null)
                data.put("app6CR", app6CR);
            if(app7Disp != null)
                data.put("app7Disp", app7Disp);
            if(app8Role != null)
                data.put("app8Role", app8Role);
            if(app9Role != null)
                data.put("app9Role", app9Role);
            if(app10Role != null)
                data.put("app10Role", app10Role);
            if(app10TSMType != null)
                data.put("app10TSMType", app10TSMType);
            if(app12Role != null)
                data.put("app12Role", app12Role);
            if(app12Tags != null)
                data.put("app12Tags", app12Tags);
            if(app12MarketActivity != null)
                data.put("app12MarketActivity", app12MarketActivity);
            if(app1Type != null)
                data.put("app1Type", app1Type);
            if(app6Config != null)
                data.put("app6Config", app6Config);
            if(app16Role != null)
                data.put("app16Role", app16Role);
            if(app17Role != null)
                data.put("app17Role", app17Role);
            if(app17IR != null)
                data.put("app17IR", app17IR);
            if(app17DR != null)
                data.put("app17DR", app17DR);
            if(app17DC != null)
                data.put("app17DC", app17DC);
            if(app17NHCR != null)
                data.put("app17NHCR", app17NHCR);
            if(app17NHCSR != null)
                data.put("app17NHCSR", app17NHCSR);
            if(app17FR != null)
                data.put("app17FR", app17FR);
            if(app17FFC != null)
                data.put("app17FFC", app17FFC);
            if(app17RRC != null)
                data.put("app17RRC", app17RRC);
            if(app17RC != null)
                data.put("app17RC", app17RC);
            if(app19Role != null)
                data.put("app19Role", app19Role);
            if(app19CR != null)
                data.put("app19CR", app19CR);
            if(app19RAR != null)
                data.put("app19RAR", app19RAR);
            if(app19JR != null)
                data.put("app19JR", app19JR);
            if(app19RR != null)
                data.put("app19RR", app19RR);
            if(app20FFC != null)
                data.put("app20FFC", app20FFC);
            if(app20RC != null)
                data.put("app20RC", app20RC);
            if(app20Role != null)
                data.put("app20Role", app20Role);
            if(app14Role != null)
                data.put("app14Role", app14Role);
            if(app2Role != null)
                data.put("app2Role", app2Role);
            if(app21Role != null)
                data.put("app21Role", app21Role);
            if(app21Pincodes != null)
                data.put("app21Pincodes", app21Pincodes);
            if(app21Territory != null)
                data.put("app21Territory", app21Territory);
            if(app22Role != null)
                data.put("app22Role", app22Role);
            if(app23Role != null)
                data.put("app23Role", app23Role);
            if(app24Role != null)
                data.put("app24Role", app24Role);
            if(app25Role != null)
                data.put("app25Role", app25Role);
            if(app26Role != null)
                data.put("app26Role", app26Role);
            if(app27Role != null)
                data.put("app27Role", app27Role);
            if(app6DeactivationDt != null)
                data.put("app6DeactivationDt", app6DeactivationDt);
            if(app17DeactivationDt != null)
                data.put("app17DeactivationDt", app17DeactivationDt);
            if(app21DeactivationDt != null)
                data.put("app21DeactivationDt", app21DeactivationDt);

            // Lists are written element by element into new arrays, keeping their order.
            JSONArray appsArray = new JSONArray();
            for(int i=0; i<apps.size(); i++)
                appsArray.put(apps.get(i));
            data.put("apps", appsArray);

            appsArray = new JSONArray();
            for(int i=0; i<webApps.size(); i++)
                appsArray.put(webApps.get(i));
            // Saved under "webApps", the key fromJSON looks for.
            data.put("webApps", appsArray);

            return  data;

        }catch (Exception e){
            // save treats null as nothing to store and keeps the previously saved value.
            return null;
        }
    }

    /**
     * Rebuilds a user from the toJSON form; every key is optional, so missing keys leave the
     * defaults of the no-argument constructor, such as an empty id and empty lists.
     */
    public static User fromJSON(JSONObject data){
        try{
            User user = new User();
            // Identity keys are optional here, unlike in the payload constructor; loginDate is
            // restored from the saved value instead of being stamped.
            if(data.has("id"))
                user.id = data.getString("id");
            if(data.has("name"))
                user.name = data.getString("name");
            if(data.has("mobile"))
                user.mobile = data.getString("mobile");
            if(data.has("email"))
                user.email = data.getString("email");
            if(data.has("loginDate"))
                user.loginDate = data.getString("loginDate");

            // Unlike the payload constructor, a wrong-typed value here makes the whole call return
            // null instead of a partial user.
            if(data.has("app4Role"))
                user.app4Role = data.getString("app4Role");
            if(data.has("app5Role"))
                user.app5Role = data.getString("app5Role");
            if(data.has("app6Role"))
                user.app6Role = data.getString("app6Role");
            if(data.has("app5Cities"))
                user.app5Cities = data.getJSONArray("app5Cities");
            if(data.has("app6Cities"))
                user.app6Cities = data.getJSONArray("app6Cities");
            if(data.has("app6CR"))
                user.app6CR = data.getJSONArray("app6CR");
            if(data.has("app7Disp"))
                user.app7Disp = data.getJSONArray("app7Disp");
            if(data.has("app8Role"))
                user.app8Role = data.getString("app8Role");
            if(data.has("app9Role"))
                user.app9Role = data.getString("app9Role");
            if(data.has("app10Role"))
                user.app10Role = data.getString("app10Role");
            if(data.has("app10TSMType"))
                user.app10TSMType = data.getString("app10TSMType");
            if(data.has("app12Role"))
                user.app12Role = data.getString("app12Role");
            if(data.has("app12Tags"))
                user.app12Tags = data.getJSONArray("app12Tags");
            if(data.has("app12MarketActivity"))
                user.app12MarketActivity = data.getJSONObject("app12MarketActivity");
            if(data.has("app1Type"))
                user.app1Type = data.getString("app1Type");
            if(data.has("app6Config"))
                user.app6Config = data.getString("app6Config");
            if(data.has("app16Role"))
                user.app16Role = data.getString("app16Role");
            if(data.has("app17Role"))
                user.app17Role = data.getString("app17Role");
            if(data.has("app17FR"))
                user.app17FR = data.getJSONArray("app17FR");
            if(data.has("app17FFC"))
                user.app17FFC = data.getJSONArray("app17FFC");
            if(data.has("app17RRC"))
                user.app17RRC = data.getJSONArray("app17RRC");
            if(data.has("app17RC"))
                user.app17RC = data.getJSONArray("app17RC");
            if(data.has("app17IR"))
                user.app17IR = data.getJSONArray("app17IR");
            if(data.has("app17DR"))
                user.app17DR = data.getJSONArray("app17DR");
            if(data.has("app17DC"))
                user.app17DC = data.getJSONArray("app17DC");
            if(data.has("app17NHCR"))
                user.app17NHCR = data.getJSONArray("app17NHCR");
            if(data.has("app17NHCSR"))
                user.app17NHCSR = data.getJSONArray("app17NHCSR");
            if(data.has("app19Role"))
                user.app19Role = data.getString("app19Role");
            if(data.has("app19CR"))
                user.app19CR = data.getJSONArray("app19CR");
            if(data.has("app19RR"))
                user.app19RR = data.getJSONArray("app19RR");
            if(data.has("app19RAR"))
                user.app19RAR = data.getJSONArray("app19RAR");
            if(data.has("app19JR"))
                user.app19JR = data.getJSONArray("app19JR");
            if(data.has("app20FFC"))
                user.app20FFC = data.getJSONArray("app20FFC");
            if(data.has("app20RC"))
                user.app20RC = data.getJSONArray("app20RC");
            if(data.has("app20Role"))
                user.app20Role = data.getString("app20Role");
            if(data.has("app22Role"))
                user.app22Role = data.getString("app22Role");
            if(data.has("app23Role"))
                user.app23Role = data.getString("app23Role");
            if(data.has("app14Role"))
                user.app14Role = data.getString("app14Role");
            if(data.has("app2Role"))
                user.app2Role = data.getString("app2Role");
            if(data.has("app21Role"))
                user.app21Role = data.getString("app21Role");
            if(data.has("app21Pincodes"))
                user.app21Pincodes = data.getJSONArray("app21Pincodes");
            if(data.has("app21Territory"))
                user.app21Territory = data.getJSONArray("app21Territory");
            if(data.has("app22Role"))
                user.app22Role = data.getString("app22Role");
            if(data.has("app23Role"))
                user.app23Role = data.getString("app23Role");
            if(data.has("app24Role"))
                user.app24Role = data.getString("app24Role");
            if(data.has("app25Role"))
                user.app25Role = data.getString("app25Role");
            if(data.has("app26Role"))
                user.app26Role = data.getString("app26Role");
            if(data.has("app27Role"))
                user.app27Role = data.getString("app27Role");
            if(data.has("app6DeactivationDt"))
                user.app6DeactivationDt = data.getString("app6DeactivationDt");
            if(data.has("app17DeactivationDt"))
                user.app17DeactivationDt = data.getString("app17DeactivationDt");
            if(data.has("app21DeactivationDt"))
                user.app21DeactivationDt = data.getString("app21DeactivationDt");

            // The app lists get their own try blocks, so a failure inside one keeps the names
            // added before it and still returns the user.
            if(data.has("apps")) {
                try {
                    JSONArray appsArray = data.getJSONArray("apps");
                    for (int i=0; i<appsArray.length(); i++)
                        user.apps.add(appsArray.getString(i));
                }catch (Exception e){}
            }
            // Reads "webApps", matching toJSON, not the "web" key of payloads.
            if(data.has("webApps")) {

                try {
                    JSONArray appsArray = data.getJSONArray("webApps");
                    for (int i = 0; i < appsArray.length(); i++)
                        user.webApps.add(appsArray.getString(i));
                }catch (Exception e){}
            }

            // Reached with whatever keys were present; an empty object gives a User with empty
            // strings, null app fields and empty lists.
            return user;

        }catch (Exception e){
            // Any other failure, including a null argument, whose first has call throws, returns
            // null rather than a partial user.
            return null;
        }
    }

    /**
     * Serializes and stores the user under key "user" on a newly started thread, so the caller
     * returns before the write finishes.
     */
    public void save(final SharedPreferences sp){

        final SharedPreferences sharedPreferences = sp;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try{

                    // toJSON runs on the new thread, so it reads the fields as they are when the
                    // thread runs, not when save was called.
                    JSONObject data = toJSON();
                    // A null from toJSON leaves the previously stored value unchanged.
                    if(data == null)
                        return;

                    // Changes made through the editor take effect only at commit.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The whole user is stored as one JSON string under "user".
                    editor.putString("user", data.toString());
                    // commit writes synchronously on this thread; its boolean result is not
                    // checked.
                    editor.commit();

                }catch (Exception e){}

            }
        });
        // Each call starts its own thread, so the order in which two saves finish is not fixed by
        // this code.
        t.start();
    }
}
