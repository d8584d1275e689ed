package in.gida.konnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The schema is built by onCreate on first open and extended by onUpgrade when DATABASE_VERSION
 * rises above the version stored in the file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Single shared instance, set on the first getInstance call and never reset.
     */
    private static DatabaseHelper mInstance;
    /**
     * Private preferences file, opened together with the first instance and null until then;
     * deleteTask removes the entry keyed by a task's mob value from it.
     */
    private static SharedPreferences sp;

    private static final String DATABASE_NAME = "konnect.db6";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * each bump needs a matching branch there.
     */
    private static final int DATABASE_VERSION = 8;

    public static DatabaseHelper getInstance(Context ctx) {

        if (mInstance == null) {
            // Holding the application context keeps the singleton from retaining whatever context
            // the caller passed in.
            mInstance = new DatabaseHelper(ctx.getApplicationContext());
            // Preferences are opened only alongside the first instance, so later calls with
            // another context reuse the same preferences object.
            sp = ctx.getSharedPreferences("in.gida.konnect.sferp", ctx.MODE_PRIVATE);
        }

        return mInstance;
    }

    private DatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. It must create every table and index
     * that the upgrade branches add, so a fresh install and an upgraded one end with the same
     * schema. Only dataTasks and dataMessages have a primary key; the other tables can hold
     * several rows per id.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dataTasks (id BIGINT PRIMARY KEY, status TEXT,data TEXT,dt DATETIME,app TEXT)");
        db.execSQL("CREATE TABLE dataUploads (id BIGINT,key TEXT,value TEXT,app TEXT)");
        db.execSQL("CREATE TABLE dataCustomers (id BIGINT,value TEXT,search TEXT)");
        db.execSQL("CREATE TABLE data21Companies (id BIGINT,value TEXT,search TEXT)");
        db.execSQL("CREATE TABLE dataPhotos (id TEXT, taskId BIGINT, info TEXT)");
        db.execSQL("CREATE TABLE dataFiles (id TEXT, taskId BIGINT, info TEXT)");
        db.execSQL("CREATE INDEX appIdx1 ON dataTasks ('app')");
        db.execSQL("CREATE INDEX appIdx2 ON dataUploads('app')");
        db.execSQL("CREATE TABLE dataMessages(id BIGINT PRIMARY KEY,data TEXT,dt DATETIME)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every branch for a version newer than oldVersion runs, and it creates just the objects
        // added at that version. Version 4 swallows errors, so an existing table or index does not abort the
        // upgrade. Any statement after the failing one is skipped.
        if (oldVersion < 4) {
            try {
                db.execSQL("CREATE TABLE dataPhotos (id TEXT, taskId BIGINT, info TEXT)");
                db.execSQL("CREATE INDEX appIdx1 ON dataTasks ('app')");
                db.execSQL("CREATE INDEX appIdx2 ON dataUploads('app')");
            } catch (Exception ex) {

            }
        }
        if (oldVersion < 5) {
            db.execSQL("CREATE TABLE dataMessages(id BIGINT PRIMARY KEY,data TEXT,dt DATETIME)");
        }
        if (oldVersion < 6) {
            db.execSQL("CREATE TABLE dataFiles (id TEXT, taskId BIGINT, info TEXT)");
        }
        // No branch exists for version 7, so a database at version 6 or 7 gets only
        // data21Companies here.
        if (oldVersion < 8) {
            db.execSQL("CREATE TABLE data21Companies (id BIGINT,value TEXT,search TEXT)");
        }

    }


    /**
     * Before merging, tasks and queued uploads of apps the current user no longer has are purged.
     * Each incoming task is then merged with its stored copy and written back with a sortable
     * date, and finally the in-memory lists are rebuilt through getTasks.
     */
    public void insertTasks(JSONArray list) {

        SQLiteDatabase db = getReadableDatabase();
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        try {
            // Builds one placeholder per app so the IN list binds values instead of splicing them
            // in; for example, apps 3, 7 and 9 give "?,?,?" with the arguments "3", "7" and "9".
            String validApps = "";
            ArrayList<String> appArgs = new ArrayList<>();
            if (G.user != null && G.user.apps.size() > 0) {
                for (int i = 0; i < G.user.apps.size(); i++) {
                    validApps += (validApps.length() > 0 ? "," : "") + "?";
                    appArgs.add(String.valueOf(G.user.apps.get(i)));
                }
            }

            // With no user or no apps the string stays empty and nothing is purged; otherwise
            // every task and upload whose app is outside the list is deleted.
            if (validApps.length() > 0) {
                db.execSQL("DELETE FROM dataTasks WHERE app NOT IN(" + validApps + ")", appArgs.toArray());
                db.execSQL("DELETE FROM dataUploads WHERE app NOT IN(" + validApps + ")", appArgs.toArray());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < list.length(); i++) {

            try {

                JSONObject objX = list.getJSONObject(i);

                Cursor cc = db.rawQuery(String.format(Locale.ENGLISH, "SELECT data,status FROM dataTasks WHERE id=%d", objX.getLong("id")), null);

                // A task not yet stored gets New; a stored one keeps its column status unless one
                // of the app rules below resets it.
                String status = "New";
                if (cc != null && cc.getCount() > 0) {
                    while (cc.moveToNext()) {
                        JSONObject objY = new JSONObject(cc.getString(0));
                        // For app12 these fields are dropped from the stored copy before the
                        // merge, so the incoming task does not inherit them, and the status is
                        // always reset to New.
                        if (objY.has("a") && objY.getString("a").equals("app12")) {
                            objY.remove("noEdit");
                            objY.remove("fd2");
                            objY.remove("fd17");
                            objY.remove("cdt");
                        }


                        status = (objY.has("a") && objY.getString("a").equals("app12")) ? "New" : cc.getString(1);
                        // For app16, app17, app19 and app22, a difference in the JSON status field
                        // between the stored and incoming copies brings the task back as New; an
                        // unchanged one keeps its column status, such as Old. If either copy lacks
                        // status, getString throws before the DELETE, so the outer catch skips
                        // this task and the stored row stays as it was.
                        if (objY.has("a") && objY.getString("a").equals("app16"))
                            if (!objY.getString("status").equals(objX.getString("status")))
                                status = "New";
                        if (objY.has("a") && objY.getString("a").equals("app17"))
                            if (!objY.getString("status").equals(objX.getString("status")))
                                status = "New";
                        if (objY.has("a") && objY.getString("a").equals("app19"))
                            if (!objY.getString("status").equals(objX.getString("status")))
                                status = "New";
                        if (objY.has("a") && objY.getString("a").equals("app22"))
                            if (!objY.getString("status").equals(objX.getString("status")))
                                status = "New";
                        // For app20 the stored title t is rebuilt from the incoming cn and mob;
                        // for example, cn "A" and mob "123" give "A (123)".
                        if (objY.has("a") && objY.getString("a").equals("app20"))
                            objY.put("t", objX.getString("cn") + " (" + objX.getString("mob") + ")");

                        Boolean hasChanged = false;

                        // Every key that only the stored copy has is copied into the incoming
                        // task, so fields set on the device survive a refresh from the server. A
                        // key present in both with different string values marks the task as
                        // changed; a key that was just copied can never count as a change.
                        Iterator<String> itr = objY.keys();

                        while (itr.hasNext()) {
                            String key = itr.next();

                            if (!objX.has(key) || objX.getString(key) == null) {
                                objX.put(key, objY.get(key));
                            }

                            try {

                                // An exception on one key is printed and the loop moves on to the
                                // next key, so one odd value does not abort the merge.
                                if (objX.has(key) && !objX.getString(key).equals(objY.getString(key))) {
                                    hasChanged = true;
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // A changed task loses alertShown; an unchanged one keeps it.
                        if (hasChanged && objX.has("alertShown"))
                            objX.remove("alertShown");
                    }
                }

                cc.close();

                // The row is replaced by a delete followed by an insert, so its status, data and
                // dt all come from this pass.
                db.execSQL(String.format(Locale.ENGLISH, "DELETE FROM dataTasks WHERE id=%d", objX.getLong("id")));

                // vdt is a 12-hour "dd MMM yyyy hh:mm:ss a" text and is stored as 24-hour
                // "yyyy-MM-dd HH:mm:ss" (03:45:10 PM becomes 15:45:10), whose text order matches
                // time order for ORDER BY dt. If vdt is missing or does not parse, the exception
                // comes after the delete, so the task is left out of the table.
                String dt = format1.format(format.parse(objX.getString("vdt")));

                db.execSQL("INSERT INTO dataTasks (id,status,data,dt,app) VALUES (?,?,?,?,?)", new Object[]{objX.getLong("id"), status, objX.toString(), dt, objX.getString("a")});

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Runs even when every item failed, so callers see the table as it now stands.
        getTasks();

    }

    /**
     * Takes a plain array of ids. An entry that cannot be read as a long is skipped, and the
     * remaining ids are still deleted.
     */
    public void deleteCustomers(JSONArray list) {

        SQLiteDatabase db = getReadableDatabase();

        for (int i = 0; i < list.length(); i++) {

            try {
                db.execSQL(String.format(Locale.ENGLISH, "DELETE FROM dataCustomers WHERE id=%d", list.getLong(i)));
            } catch (Exception ex) {

            }

        }

    }

    /**
     * Upserts each customer by id, storing the whole object as value and its s field as search,
     * which getTasks orders by. Single quotes are doubled for the SQL literal, so it's becomes
     * 'it''s'. A customer without s loses its old row, because the DELETE has already run when
     * getString("s") throws.
     */
    public void insertCustomers(JSONArray list) {

        SQLiteDatabase db = getReadableDatabase();

        for (int i = 0; i < list.length(); i++) {

            try {
                JSONObject objX = list.getJSONObject(i);

                db.execSQL(String.format(Locale.ENGLISH, "DELETE FROM dataCustomers WHERE id=%d", objX.getLong("id")));
                db.execSQL(String.format(Locale.ENGLISH, "INSERT INTO dataCustomers (id,value,search) VALUES (%d,%s,%s)", objX.getLong("id"), "'" + objX.toString().replaceAll("'", "''") + "'", "'" + objX.getString("s").replaceAll("'", "''") + "'"));
            } catch (Exception ex) {

            }

        }

    }

    /**
     * Performs the same delete-and-insert upsert as insertCustomers, but for data21Companies, with
     * sc as the search value.
     */
    public void insertApp21Accounts(JSONArray list) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    SQLiteDatabase db = getReadableDatabase();

                    for (int i = 0; i < list.length(); i++) {

                        try {

                            JSONObject jObj = list.getJSONObject(i);
                            // Keep the stored locations while the company is pending locations

                            JSONObject locObj = G.data21Companies.get(jObj.getString("id"));
                            // The stored locations replace the incoming ones only when the stored
                            // copy has them and the incoming status is exactly "Pending
                            // Locations"; in every other case the incoming object is written as
                            // received.
                            if (locObj != null && jObj.has("status") && jObj.getString("status").equals("Pending Locations") && locObj.has("locations"))
                                jObj.put("locations", locObj.getJSONArray("locations"));

                            db.execSQL(String.format(Locale.ENGLISH, "DELETE FROM data21Companies WHERE id=%d", jObj.getLong("id")));
                            db.execSQL(String.format(Locale.ENGLISH, "INSERT INTO data21Companies (id,value,search) VALUES (%d,%s,%s)", jObj.getLong("id"), "'" + jObj.toString().replaceAll("'", "''") + "'", "'" + jObj.getString("sc").replaceAll("'", "''") + "'"));

                        } catch (Exception ex) {

                        }

                    }
                } catch (Exception ex) {

                }

            }
        }).run();
    }


    /**
     * Rebuilds G.tasks and G.taskCounts from every dataTasks row with status New, plus the
     * customer and company maps for users holding those roles. The collections are replaced before
     * the reads, so a failure leaves them partly filled rather than holding their old content.
     * With no user, nothing is touched.
     */
    public void getTasks() {

        if (G.user == null)
            return;

        SQLiteDatabase db = getReadableDatabase();

        try {

            G.tasks = new ArrayList<JSONObject>();
            G.taskCounts = new HashMap<>();

            if (G.user.app4Role != null) {
                // Customers are keyed by the id column read as text, and an app4 task's aid is
                // matched against that key below.
                Cursor cc = db.rawQuery("SELECT id,value,search FROM dataCustomers ORDER BY search", null);
                G.dataCustomers = new HashMap<>();

                if (cc != null && cc.getCount() > 0) {
                    while (cc.moveToNext()) {
                        try {
                            JSONObject jObj = new JSONObject(cc.getString(1));
                            G.dataCustomers.put(cc.getString(0), jObj);
                        } catch (Exception ex) {

                        }
                    }
                }
                cc.close();
            }


            if (G.user.app21Role != null) {
                Cursor cc = db.rawQuery("SELECT id,value FROM data21Companies ORDER BY search", null);
                G.data21Companies = new HashMap<>();

                if (cc != null && cc.getCount() > 0) {
                    while (cc.moveToNext()) {
                        try {
                            JSONObject jObj = new JSONObject(cc.getString(1));
                            G.data21Companies.put(cc.getString(0), jObj);
                        } catch (Exception ex) {

                        }
                    }
                }
                cc.close();
            }


            // Users with app6Role r62 get the oldest tasks first, so the app6 limit below keeps
            // the earliest ones; everyone else gets the newest first.
            Cursor c = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM dataTasks WHERE status=%s ORDER BY dt " + ((G.user.app6Role != null && G.user.app6Role.equals("r62")) ? "ASC" : "DESC"), "'New'"), null);

            int exeTasks = 0;

            if (c != null && c.getCount() > 0) {

                while (c.moveToNext()) {

                    try {

                        JSONObject jObj = new JSONObject(c.getString(2));

                        // Skip further app6 tasks once the executed count exceeds 7
                        if (exeTasks > 7 && jObj.has("a") && jObj.getString("a").equals("app6"))
                            continue;

                        String a = jObj.getString("a");

                        // Each app seen gets a count starting at 0, even if all its tasks are
                        // later skipped.
                        if (!G.taskCounts.containsKey(a)) {
                            G.taskCounts.put(a, 0);
                        }

                        // An app4 task takes the listed customer fields from its account. A task
                        // whose aid has no loaded customer is dropped from both the list and the
                        // counts, and an account without cn makes getString throw, which also
                        // skips the task.
                        if (a.equals("app4")) {

                            String accId = jObj.getString("aid");

                            if (G.dataCustomers.containsKey(accId)) {

                                // The decrement for type 3 and 4 pairs with the common increment
                                // further down, so such a task nets 0 in the app4 count while
                                // still appearing in G.tasks. For example, two type 1 tasks and
                                // one type 3 task give a count of 2.
                                JSONObject acc = G.dataCustomers.get(accId);

                                // Add customer details to task
                                for (String srx : new String[]{"cn", "dl", "ll", "cid", "ad", "idt", "accs", "lsi", "lat", "lng", "zl", "cp", "cm", "lvd", "dues", "cem", "dmpr", "dmnl", "dmts", "dmcp", "dmlob", "dmne", "cp", "cppr", "cpsv", "cpst"}) {
                                    if (acc.has(srx))
                                        jObj.put(srx, acc.get(srx));
                                }

                                // Update task pane
                                jObj.put("t", jObj.getString("cn"));

                                // Tasks of type 3 and 4 are not counted
                                if (jObj.getInt("type") == 3 || jObj.getInt("type") == 4)
                                    G.taskCounts.put(a, G.taskCounts.get(a) - 1);

                            } else {
                                continue;
                            }
                        } else if (a.equals("app6") && G.user.app6Role != null && G.user.app6Role.equals("r62") && (!jObj.has("rcdt") || G.taskCounts.get("app6") > 0)) {

                            // This branch is reached for app6 tasks of r62 users that have no
                            // rcdt, or when the app6 count is already above zero. For a task
                            // without dpr, exeTasks is recounted over the app6 tasks already
                            // added; taken together, the branches count each of them except one
                            // holding both gont and doConfig. The check at the top of the loop
                            // then skips every later app6 task once that count is 8 or more, while
                            // a count of 7 still lets the next one in.
                            if (!jObj.has("dpr")) {
                                exeTasks = 0;

                                Boolean mFilter = false;

                                for (int ix = 0; ix < G.tasks.size(); ix++) {
                                    JSONObject rptObj = G.tasks.get(ix);
                                    if (rptObj.getString("a").equals("app6")) {
                                        if ((rptObj.has("gont") && !rptObj.has("doConfig"))) {
                                            exeTasks++;
                                        } else if ((rptObj.has("ftth") && !rptObj.has("gont"))) {
                                            exeTasks++;
                                        } else if (!rptObj.has("gont")) {
                                            exeTasks++;
                                        }
                                    }
                                }
                            }

                        } else if (G.user.app10Role != null && (G.user.app10Role.equals("r143") || G.user.app10Role.equals("r144"))) {
                            // Tasks assigned to someone else are not counted
                            if (!jObj.getString("ato").equals(G.user.id)) {
                                // Pairs with the increment below, so for app10Role r143 or r144 a
                                // task whose ato is another user nets 0 in its app count but is
                                // still listed. The branch applies to any app not caught above,
                                // and a task without ato makes getString throw and is skipped.
                                G.taskCounts.put(a, G.taskCounts.get(a) - 1);
                            }
                        }

                        // The task is added before the counting, so a task that throws in the
                        // steps below still appears in G.tasks.
                        G.tasks.add(jObj);

                        // Reads as not app12, or (type 2 and no cdt): every other app counts each
                        // listed task, while app12 counts only type 2 tasks without cdt. type is
                        // read only for app12 tasks.
                        if (!a.equals("app12") || jObj.getInt("type") == 2 && !jObj.has("cdt"))
                            G.taskCounts.put(a, G.taskCounts.get(a) + 1);

                        // Count per bin
                        if (a.equals("app20")) {

                            // bin maps to a bucket key. A bin outside the four listed values
                            // leaves the empty string as the key, and a task with neither bin nor
                            // ass is counted under the null key, which HashMap accepts.
                            String bId = "";

                            if (jObj.has("bin")) {
                                if (jObj.getString("bin").equals("DEPLY GA Ready")) {
                                    bId = "a20deply";
                                } else if (jObj.getString("bin").equals("INFRA RE Ready")) {
                                    bId = "a20infra";
                                } else if (jObj.getString("bin").equals("INSTALL Ready")) {
                                    bId = "a20install";
                                } else if (jObj.getString("bin").equals("CPE INSTALLATION & TESTING")) {
                                    bId = "a20test";
                                }
                            } else if (jObj.has("ass")) {
                                bId = "a20ass";
                            } else {
                                bId = null;
                            }

                            if (!G.taskCounts.containsKey(bId))
                                G.taskCounts.put(bId, 0);

                            G.taskCounts.put(bId, G.taskCounts.get(bId) + 1);
                        }


                        // Cocp count

                        if (a.equals("app1")) {

                            // Each app1 task is counted once more, under app1cocp when it has cocp
                            // and under app1retail otherwise.
                            String bId = null;

                            if (jObj.has("cocp")) {
                                bId = "app1cocp";
                            } else {
                                bId = "app1retail";
                            }

                            if (!G.taskCounts.containsKey(bId))
                                G.taskCounts.put(bId, 0);

                            G.taskCounts.put(bId, G.taskCounts.get(bId) + 1);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            }

            c.close();

        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * Returns the stored data column, the third column of dataTasks, as JSON whatever the task's
     * status; it returns null when the id is absent or the data does not parse.
     */
    public JSONObject getTask(Long postalId) {

        SQLiteDatabase db = getReadableDatabase();
        try {

            Cursor c = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM dataTasks WHERE id=%d", postalId), null);

            if (c != null && c.getCount() > 0) {

                while (c.moveToNext()) {
                    JSONObject jObj = new JSONObject(c.getString(2));
                    return jObj;
                }

            }

            c.close();

        } catch (Exception ex) {

        }

        return null;
    }

    /**
     * First removes the preferences entry keyed by the task's mob value, if one exists. Then it
     * removes the task row and every queued upload for that id; photo and file rows are left in
     * place.
     */
    public void deleteTask(Long postalId) {

        SQLiteDatabase db = getReadableDatabase();

        try {

            JSONObject txObj = getTask(postalId);
            if (txObj != null && txObj.has("mob")) {
                try {
                    String mobK = sp.getString(txObj.getString("mob"), null);
                    if (mobK != null) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.remove(txObj.getString("mob"));
                        editor.commit();
                    }

                } catch (Exception ex) {
                }
            }

            db.execSQL(String.format(Locale.ENGLISH, "DELETE FROM dataTasks WHERE id=%d", postalId));
            db.execSQL(String.format(Locale.ENGLISH, "DELETE FROM dataUploads WHERE id=%d", postalId));

        } catch (Exception ex) {

        }
    }

    /**
     * Deletes one customer row; G.dataCustomers keeps the entry until getTasks runs again.
     */
    public void deleteApp4Accounts(Long id) {
        SQLiteDatabase db = getReadableDatabase();

        try {
            db.execSQL(String.format(Locale.ENGLISH, "DELETE FROM dataCustomers WHERE id=%d", id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one company row; G.data21Companies keeps the entry until getTasks runs again.
     */
    public void deleteApp21Accounts(Long id) {
        SQLiteDatabase db = getReadableDatabase();

        try {
            db.execSQL(String.format(Locale.ENGLISH, "DELETE FROM data21Companies WHERE id=%d", id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marking the task Old hides it from getTasks, which reads only New rows, and reactivateData
     * sets it back; the row and its data stay.
     */
    public void disableTask(long postalId) {
        SQLiteDatabase db = getReadableDatabase();
        try {

            db.execSQL(String.format("UPDATE dataTasks SET status=%s WHERE id=%d", "'Old'", postalId));
        } catch (Exception ex) {

        }

        try {

            for (int i = 0; i < G.tasks.size(); i++) {

                // Ids are compared as int. An id outside int range throws and the catch ends the
                // search, but the getTasks rebuild that follows drops the task anyway.
                if (Integer.parseInt(G.tasks.get(i).getString("id")) == postalId) {
                    G.tasks.remove(i);
                    break;
                }

            }

        } catch (Exception ex) {

        }
        getTasks();
    }

    /**
     * Queues one upload row: id is the taskId, value is the whole object, and app is its app
     * field. Several rows may share a taskId, so the key from G.generateString is the handle that
     * markRetry and deleteSyncData use for a single row. When taskId or app is missing, nothing is
     * queued.
     */
    public void insertSyncData(final JSONObject object) {
        SQLiteDatabase db = getReadableDatabase();

        try {

            Random rnd = new Random();
            db.execSQL("INSERT INTO dataUploads (id,key,value,app) VALUES(?,?,?,?) ", new Object[]{object.getLong("taskId"), G.generateString(rnd, "abcdefghijklmnopqrs", 12), object.toString(), object.getString("app")});

        } catch (Exception ex) {

        }

    }


    /**
     * Runs the caller's SQL and copies the first row's first three columns as id, key and value,
     * so the query must select them in that order, as SELECT * on dataUploads does. Returns an
     * empty object, never null, when no row matches or the query fails.
     */
    public JSONObject getSyncData(String sql) {
        SQLiteDatabase db = getReadableDatabase();
        JSONObject resp = new JSONObject();
        try {
            Cursor c = db.rawQuery(sql, null);

            if (c != null && c.getCount() > 0) {

                if (c.moveToNext()) {
                    resp.put("id", c.getString(0));
                    resp.put("key", c.getString(1));
                    resp.put("value", c.getString(2));
                }

            }

            c.close();

        } catch (Exception ex) {

        }

        return resp;
    }

    /**
     * Counts all queued uploads, whatever their app.
     */
    public void getSyncDataCount() {
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor c = db.rawQuery("SELECT id FROM dataUploads", null);
            G.pendingSaves = c.getCount();
            c.close();
            G.updatePendingSaves.call();
        } catch (Exception ex) {

        }
    }

    /**
     * Only the first upload row for the task is examined. Its stored retryCnt goes 1, 2, 3 on
     * successive calls. The fourth call finds 4 > 3 and instead deletes every upload for the task,
     * sets the task back to New, removes its photos and files, and rebuilds the task list.
     */
    public void markRetry(Long taskId) {
        SQLiteDatabase db = getReadableDatabase();

        try {
            Boolean delTask = false;
            Cursor rs = db.rawQuery("SELECT * FROM dataUploads WHERE id= " + taskId, null);
            if (rs != null && rs.getCount() > 0) {
                if (rs.moveToNext()) {

                    try {
                        JSONObject obXr = new JSONObject(rs.getString(2));
                        if (!obXr.has("retryCnt"))
                            obXr.put("retryCnt", 0);

                        int retryCnt = obXr.getInt("retryCnt") + 1;
                        if (retryCnt > 3) {
                            delTask = true;
                        } else {

                            obXr.put("retryCnt", retryCnt);
                            // The update is by key, so other uploads for the same task keep their
                            // own count.
                            db.execSQL("UPDATE dataUploads SET value=? WHERE key=?", new Object[]{obXr.toString(), rs.getString(1)});

                        }

                    } catch (Exception ex2) {

                    }
                }
            }
            rs.close();

            if (delTask) {
                // All uploads for the task are removed, not only the one examined above.
                db.execSQL(String.format("DELETE FROM dataUploads WHERE id=%d", taskId));
                reactivateData(taskId);
                getTasks();

                G.onTaskError.call();

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Brings a task back to the New list and deletes its photo and file rows, together with the
     * files on external storage they point to. Each step has its own catch, so a failed status
     * update still lets the attachment cleanup run.
     */
    public void reactivateData(Long pId) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            db.execSQL(String.format("UPDATE dataTasks SET status=%s WHERE id=%d", "'New'", pId));
        } catch (Exception ex) {

        }

        try {
            deletePhoto(pId);
            deleteFile(pId);
        } catch (Exception ex) {

        }
    }

    /**
     * Deletes one upload by its key; unlike the other methods, it lets SQL errors reach the
     * caller.
     */
    public void deleteSyncData(final String pId) {
        SQLiteDatabase db = getReadableDatabase();

        db.execSQL("DELETE FROM dataUploads WHERE key=? ", new Object[]{pId});
    }

    /**
     * The catch sits outside the loop, so an entry that is not a number stops the ids after it
     * from being deleted.
     */
    public void deleteTasks(JSONArray taskList) {
        try {

            for (int i = 0; i < taskList.length(); i++) {
                Long taskId = taskList.getLong(i);
                deleteTask(taskId);
            }

        } catch (Exception ex) {

        }
    }

    /**
     * With unsafe false, queued uploads and the photo and file records stay, so pending work
     * survives the wipe. With unsafe true they are removed too, and the files on disk listed in
     * those records are deleted first.
     */
    public void deleteAllData(boolean unsafe) {
        try {
            SQLiteDatabase db = getReadableDatabase();

            db.execSQL("DELETE FROM dataTasks");
            if (unsafe)
                db.execSQL("DELETE FROM dataUploads");

            db.execSQL("DELETE FROM dataCustomers");

            db.execSQL("DELETE FROM dataMessages");
            db.execSQL("DELETE FROM data21Companies");


            if (unsafe) {

                // Each taskId collected gets both deletePhoto and deleteFile, so one entry clears
                // both kinds; a repeated taskId finds nothing left to remove.
                Cursor rs = db.rawQuery("SELECT id,taskId FROM dataPhotos UNION SELECT id,taskId FROM dataFiles", null);
                ArrayList<Long> pList = new ArrayList<>();
                if (rs != null && rs.getCount() > 0) {
                    while (rs.moveToNext()) {
                        pList.add(rs.getLong(1));
                    }
                }
                rs.close();

                for (int i = 0; i < pList.size(); i++) {
                    deletePhoto(pList.get(i));
                    deleteFile(pList.get(i));
                }

                // The tables are cleared again here because deletePhoto and deleteFile leave their
                // rows when a row's JSON does not parse.
                db.execSQL("DELETE FROM dataPhotos");
                db.execSQL("DELETE FROM dataFiles");
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Returns true when at least one listed task id is already stored, whatever its status. An
     * item without a numeric id, or an unreadable list, gives false.
     */
    public boolean checkTasks(JSONArray taskList) {

        SQLiteDatabase db = getReadableDatabase();
        String taskIds = "";

        try {

            for (int i = 0; i < taskList.length(); i++) {
                JSONObject obX = taskList.getJSONObject(i);
                taskIds += (taskIds.length() > 0 ? "," : "") + obX.getLong("id");
            }

            Cursor c = db.rawQuery("SELECT * FROM dataTasks WHERE id IN (" + taskIds + ")", null);

            if (c != null && c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Keeps one photo row per task: the old row is deleted, then the whole object is stored with
     * the current user id in the id column. Re-saving moves the task to the end of the ROWID order
     * that getPhotos reads in.
     */
    public void insertPhotos(JSONObject photoData) {
        SQLiteDatabase db = getReadableDatabase();

        try {

            // Delete existing and insert again

            db.execSQL("DELETE FROM dataPhotos WHERE taskId = " + photoData.getLong("taskId"));

            // Insert new
            db.execSQL("INSERT INTO dataPhotos (id,taskId,info) VALUES (?,?,?)", new Object[]{String.valueOf(G.user.id), photoData.getLong("taskId"), photoData.toString()});

        } catch (Exception ex) {
        }
    }

    /**
     * Performs the same one-row-per-task replacement as insertPhotos, but for dataFiles.
     */
    public void insertFiles(JSONObject photoData) {

        SQLiteDatabase db = getReadableDatabase();

        try {
            // Delete existing and insert again
            db.execSQL("DELETE FROM dataFiles WHERE taskId =" + photoData.getLong("taskId"));
            // Insert new
            db.execSQL("INSERT INTO dataFiles (id,taskId,info) VALUES (?,?,?)", new Object[]{String.valueOf(G.user.id), photoData.getLong("taskId"), photoData.toString()});

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Each entry in the stored photos array names a path under the konnect folder of external
     * storage, and those that exist are deleted before the rows go. Bad JSON in any row ends the
     * method here, so the rows stay.
     */
    public void deletePhoto(Long taskId) {
        try {

            SQLiteDatabase db = getReadableDatabase();

            Cursor cr = db.rawQuery("SELECT * FROM dataPhotos WHERE taskId = " + taskId, null);
            if (cr != null && cr.getCount() > 0) {
                while (cr.moveToNext()) {
                    JSONArray lst = new JSONObject(cr.getString(2)).getJSONArray("photos");
                    for (int i = 0; i < lst.length(); i++) {
                        String floc = lst.getJSONObject(i).getString("loc");
                        File photoFile = new File(Environment.getExternalStorageDirectory() + "/konnect", floc);
                        if (photoFile.exists()) {
                            photoFile.delete();
                        }
                    }
                }

            }
            cr.close();

            db.execSQL("DELETE FROM dataPhotos WHERE taskId=" + taskId);

        } catch (Exception ex) {

        }
    }

    /**
     * Works like deletePhoto, but reads the files array of the dataFiles rows.
     */
    public void deleteFile(Long taskId) {
        try {

            SQLiteDatabase db = getReadableDatabase();

            Cursor cr = db.rawQuery("SELECT * FROM dataFiles WHERE taskId = " + taskId, null);
            if (cr != null && cr.getCount() > 0) {
                while (cr.moveToNext()) {
                    JSONArray lst = new JSONObject(cr.getString(2)).getJSONArray("files");
                    for (int i = 0; i < lst.length(); i++) {
                        String floc = lst.getJSONObject(i).getString("loc");
                        File photoFile = new File(Environment.getExternalStorageDirectory() + "/konnect", floc);
                        if (photoFile.exists()) {
                            photoFile.delete();
                        }
                    }
                }

            }
            cr.close();

            db.execSQL("DELETE FROM dataFiles WHERE taskId=" + taskId);

        } catch (Exception ex) {

        }
    }


    /**
     * Returns the photo row with the lowest ROWID, which is the earliest one still stored, or null
     * when the table is empty.
     */
    public JSONObject getPhotos() {
        try {

            SQLiteDatabase db = getReadableDatabase();

            Cursor c = db.rawQuery("SELECT * FROM dataPhotos ORDER BY ROWID ASC LIMIT 1", null);

            if (c != null && c.getCount() > 0) {

                while (c.moveToNext()) {
                    JSONObject jObj = new JSONObject(c.getString(2));
                    return jObj;
                }

            }

            c.close();

        } catch (Exception Ex) {

        }

        return null;
    }

    /**
     * Works like getPhotos, but reads dataFiles.
     */
    public JSONObject getFiles() {
        try {

            SQLiteDatabase db = getReadableDatabase();

            Cursor c = db.rawQuery("SELECT * FROM dataFiles ORDER BY ROWID ASC LIMIT 1", null);

            if (c != null && c.getCount() > 0) {

                while (c.moveToNext()) {
                    JSONObject jObj = new JSONObject(c.getString(2));
                    return jObj;
                }

            }

            c.close();

        } catch (Exception Ex) {

        }

        return null;
    }


    /**
     * Each message is first deleted by id, and one flagged deleted is not inserted again. dt is
     * converted the same way as a task's vdt, so ORDER BY dt in getMessages is chronological. A
     * message with a bad dt aborts the rest of the batch, because the catch is outside the loop,
     * and that message stays deleted.
     */
    public void insertMessages(JSONArray objList) {
        try {

            SQLiteDatabase db = getReadableDatabase();
            SimpleDateFormat sdx = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.ENGLISH);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            for (int i = 0; i < objList.length(); i++) {

                JSONObject jObj = objList.getJSONObject(i);

                // Delete old
                db.execSQL(String.format("DELETE FROM dataMessages WHERE id=%d", jObj.getLong("id")));

                if (!jObj.has("deleted")) {
                    String dt = sdf2.format(sdx.parse(jObj.getString("dt")));
                    db.execSQL(String.format("INSERT INTO dataMessages (id,data,dt) VALUES (%d,%s,%s)", jObj.getLong("id"), "'" + jObj.toString().replaceAll("'", "''") + "'", "'" + dt + "'"));
                }

            }

        } catch (Exception ex) {

        }
    }

    /**
     * Returns messages newest first by the converted dt; rows whose data does not parse are
     * skipped.
     */
    public JSONArray getMessages() {
        JSONArray msgList = new JSONArray();
        try {

            SQLiteDatabase db = getReadableDatabase();

            Cursor c = db.rawQuery("SELECT id,data,dt FROM dataMessages ORDER BY dt DESC", null);

            if (c != null && c.getCount() > 0) {

                while (c.moveToNext()) {

                    try {

                        JSONObject jObj = new JSONObject(c.getString(1));
                        msgList.put(jObj);
                    } catch (Exception exXX) {

                    }
                }

            }

            c.close();

        } catch (Exception Ex) {

        }

        return msgList;
    }

    /**
     * Takes the ids as one comma-separated string; for example, "12,15" deletes two messages. A
     * part that is not a plain number, such as " 15" with a leading space, stops the remaining
     * deletes.
     */
    public void deleteMessages(String msgIds) {
        try {

            SQLiteDatabase db = getReadableDatabase();
            String mIds[] = msgIds.split(",");
            for (int index = 0; index < mIds.length; index++) {
                db.execSQL(String.format("DELETE FROM dataMessages WHERE id=%d", Long.parseLong(mIds[index])));
            }

        } catch (Exception ex) {

        }
    }

}
