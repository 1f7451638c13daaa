package net.lanranor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.lanranor.AppgradeApplication;

/**
 * The app's SQLite store: one table per content type, each row scoped by event_slug.
 * Content rows are keyed by (_id = server id, event_slug); lead has a local _id and ralf_id = server id.
 */
public class AppgradeDatabase extends SQLiteOpenHelper {

    /**
     * Set only by getInstance; it is null until getInstance has run once.
     */
    public static SQLiteDatabase mSqliteDatabase;
    private static AppgradeDatabase sInstance;
    private final Context mContext;

    /**
     * Closes each content table with event_slug and the composite key, so a server id is stored
     * once per event.
     */
    private static final String KEY = "event_slug TEXT, PRIMARY KEY (_id, event_slug))";
    private static final String[] SCHEMA = {
            "advertisement (_id INTEGER, " + KEY,
            "blacklist (_id INTEGER, mode TEXT, link TEXT, active INTEGER, " + KEY,
            "bookmark (_id INTEGER, mode TEXT, link INTEGER, action TEXT, value REAL, active INTEGER, " + KEY,
            "category (_id INTEGER, name TEXT, color TEXT, " + KEY,
            "company (_id INTEGER, name TEXT, photo TEXT, " + KEY,
            "entry (_id INTEGER, type TEXT, info TEXT, pub_date INTEGER, pin_date INTEGER, active INTEGER, " + KEY,
            "hyperlink (_id INTEGER, mode TEXT, link INTEGER, name TEXT, url TEXT, " + KEY,
            "mail (_id INTEGER, " + KEY,
            "menu (_id INTEGER, " + KEY,
            "meta (_id INTEGER, name TEXT, value TEXT, " + KEY,
            "ongoing (_id INTEGER, name TEXT, type TEXT, info TEXT, start_date INTEGER, end_date INTEGER, owner INTEGER,"
                    + " company INTEGER, place INTEGER, category TEXT, person TEXT, rsvp_enable INTEGER, rsvp_count INTEGER,"
                    + " question_enable INTEGER, question_count INTEGER, " + KEY,
            "person (_id INTEGER, name TEXT, email TEXT, company_name TEXT, job_title TEXT, credential_id TEXT, photo TEXT,"
                    + " team TEXT, " + KEY,
            "place (_id INTEGER, name TEXT, " + KEY,
            "product (_id INTEGER, " + KEY,
            "question (_id INTEGER, " + KEY,
            "subevent (_id INTEGER, slug TEXT, " + KEY,
            "webview (_id INTEGER, " + KEY,
            "lead (_id INTEGER PRIMARY KEY AUTOINCREMENT, ralf_id INTEGER, from_person INTEGER, person INTEGER, name TEXT,"
                    + " company_name TEXT, credential_id TEXT, photo TEXT, event_slug TEXT)",
            "attachment (_id INTEGER PRIMARY KEY AUTOINCREMENT, mode TEXT, link INTEGER, source TEXT, sync INTEGER,"
                    + " event_slug TEXT)"};

    private AppgradeDatabase(Context context) {
        // Version 1 with an empty onUpgrade: changes to SCHEMA take effect only when the database
        // file is created.
        super(context, "appgrade.db", null, 1);
        mContext = context;
    }

    // Opens the database of the current application context (again when that context changed).
    public static synchronized AppgradeDatabase getInstance() {
        Context context = AppgradeApplication.getContext();
        // Compared by identity, so a different context object opens a new helper and handle.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new AppgradeDatabase(context);
            mSqliteDatabase = sInstance.getWritableDatabase();
        }
        return sInstance;
    }

    // Runs a parameterised query on the open database.
    public static Cursor query(String sql, String... args) {
        getInstance();
        return mSqliteDatabase.rawQuery(sql, args);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each SCHEMA entry is the text that follows CREATE TABLE, including its closing
        // parenthesis.
        for (String table : SCHEMA) db.execSQL("CREATE TABLE " + table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The first column of a parameterised query's first row (a COUNT), 0 when there is none. */
    public static long count(String sql, String... args) {
        Cursor cursor = query(sql, args);
        // moveToFirst is false on an empty result, which gives 0. COUNT(*) itself always returns
        // one row.
        long count = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return count;
    }

    private static String now() {
        // Epoch milliseconds as text. The INTEGER affinity of end_date turns it into a number
        // before comparing.
        return String.valueOf(System.currentTimeMillis());
    }

    // Items of that type in the current event that have not ended yet.
    public int retrieveNextOnGoingsByType(String type) {
        // An item ending exactly now counts as past, not next.
        return (int) count("SELECT COUNT(*) FROM ongoing WHERE type = ? AND event_slug = ? AND end_date > ?",
                type, AppgradeApplication.getCurrentEventSlug(), now());
    }

    // Items of that type in the current event that have ended.
    public int retrievePastOnGoingsByType(String type) {
        return (int) count("SELECT COUNT(*) FROM ongoing WHERE type = ? AND event_slug = ? AND end_date <= ?",
                type, AppgradeApplication.getCurrentEventSlug(), now());
    }

    // Whether an item of that type carries an active "recommendation" bookmark.
    public boolean hasAnyRecommendation(String mode, String type) {
        // Joined on event as well as id because ids repeat across events. mode is the bookmark's
        // kind, type the item's type.
        return count("SELECT COUNT(*) FROM ongoing o JOIN bookmark b ON b.link = o._id AND b.event_slug = o.event_slug"
                        + " WHERE b.mode = ? AND b.action = 'recommendation' AND b.active = 1 AND o.type = ? AND o.event_slug = ?",
                mode, type, AppgradeApplication.getCurrentEventSlug()) > 0;
    }

    // Whether another item of the event with an active "rsvp" bookmark overlaps [start, end).
    public boolean hasAnyOnGoingConflict(long id, long start, long end) {
        // Half-open overlap excluding the item itself, e.g. [1000, 2000) and [2000, 3000) do not
        // conflict because 2000 < 2000 is false.
        return count("SELECT COUNT(*) FROM ongoing o JOIN bookmark b ON b.link = o._id AND b.event_slug = o.event_slug"
                        + " WHERE b.mode = 'ongoing' AND b.action = 'rsvp' AND b.active = 1 AND o.event_slug = ?"
                        + " AND o._id != ? AND o.start_date < ? AND o.end_date > ?",
                AppgradeApplication.getCurrentEventSlug(), String.valueOf(id), String.valueOf(end), String.valueOf(start)) > 0;
    }
}
