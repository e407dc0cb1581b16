package ly.warp.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collection;
import java.util.LinkedHashMap;

import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's database: the signed-in user's tokens, the client credentials and the queue of
 * analytics events waiting to be sent.
 */
public class WarplyDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "warply.db";
    /**
     * Raising this runs onUpgrade, which leaves the existing tables as they are.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_AUTH = "auth";
    private static final String TABLE_CLIENT = "client";
    private static final String TABLE_EVENTS = "events";

    private static final String KEY_NAME = "name";
    private static final String KEY_VALUE = "value";
    private static final String KEY_ID = "_id";
    private static final String KEY_EVENT = "event";

    /**
     * One helper per process, built on the application context.
     */
    private static WarplyDBHelper mDBHelperInstance;

    /**
     * Synchronized, so concurrent first calls create only one helper.
     */
    public static synchronized WarplyDBHelper getInstance(Context context) {
        if (mDBHelperInstance == null)
            mDBHelperInstance = new WarplyDBHelper(context.getApplicationContext());
        return mDBHelperInstance;
    }

    private WarplyDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With name as the primary key, each name has at most one row.
        db.execSQL("CREATE TABLE " + TABLE_AUTH + " (" + KEY_NAME + " TEXT PRIMARY KEY, " + KEY_VALUE + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CLIENT + " (" + KEY_NAME + " TEXT PRIMARY KEY, " + KEY_VALUE + " TEXT)");
        // AUTOINCREMENT never reuses ids, so id order is insertion order. getEvents depends on
        // that to return the oldest first.
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_EVENT + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /* Tokens and client credentials */

    /** Returns the stored access_token or refresh_token, or "" when none is stored. */
    public String getAuthValue(String key) {
        return getValue(TABLE_AUTH, key);
    }

    /** Returns the stored client_id or client_secret, or "" when none is stored. */
    public String getClientValue(String key) {
        return getValue(TABLE_CLIENT, key);
    }

    /** Replaces the stored tokens of the signed-in user. */
    public void saveTokens(String accessToken, String refreshToken) {
        saveValues(TABLE_AUTH, "access_token", accessToken, "refresh_token", refreshToken);
    }

    /** Replaces the stored client credentials. */
    public void saveClientAccess(String clientId, String clientSecret) {
        saveValues(TABLE_CLIENT, "client_id", clientId, "client_secret", clientSecret);
    }

    private String getValue(String table, String key) {
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{KEY_VALUE},
                KEY_NAME + " = ?", new String[]{key}, null, null, null)) {
            // A missing row and a NULL value both read as "".
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        }
    }

    /** Empties the table and stores the given name, value pairs in one transaction. */
    private void saveValues(String table, String... namesAndValues) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting first drops names absent from the new set. An exception before
            // setTransactionSuccessful rolls back the delete as well.
            db.delete(table, null, null);
            // Arguments must alternate name and value. For example, ("access_token", a,
            // "refresh_token", r) gives two rows, while an odd count throws at the last name.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                ContentValues values = new ContentValues();
                values.put(KEY_NAME, namesAndValues[i]);
                // A null value is stored as NULL and reads back as "".
                values.put(KEY_VALUE, namesAndValues[i + 1]);
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /* Analytics events queue */

    /** Queues an event; returns its id. */
    public long addEvent(JSONObject event) {
        ContentValues values = new ContentValues();
        values.put(KEY_EVENT, event.toString());
        // SQLiteDatabase.insert returns -1 when the row could not be inserted.
        return getWritableDatabase().insert(TABLE_EVENTS, null, values);
    }

    /** Returns the queued events by id, oldest first. */
    public LinkedHashMap<Long, JSONObject> getEvents() {
        LinkedHashMap<Long, JSONObject> events = new LinkedHashMap<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_EVENTS, new String[]{KEY_ID, KEY_EVENT},
                null, null, null, null, KEY_ID + " ASC")) {
            while (cursor.moveToNext()) {
                try {
                    events.put(cursor.getLong(0), new JSONObject(cursor.getString(1)));
                } catch (JSONException e) {
                    // A skipped row is not in the returned map, so its id is never passed to
                    // removeEvents and it stays queued.
                    WarpUtils.warn("Skipping unreadable queued event", e);
                }
            }
        }
        return events;
    }

    /** Removes the events with these ids from the queue. */
    public void removeEvents(Collection<Long> ids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Ids no longer in the table delete nothing. An empty collection commits an empty
            // transaction.
            for (Long id : ids)
                db.delete(TABLE_EVENTS, KEY_ID + " = ?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
