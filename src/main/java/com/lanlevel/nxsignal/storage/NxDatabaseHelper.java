/*
 * Owns the SQLite file that holds one event table and runs each query that NxDatabase forwards to
 * it. Every public data method is synchronized on the helper and also takes _lock around its
 * database access, so these calls run one at a time. SQLite assigns each row an autoincremented
 * event_id and an insertion timestamp. Selection orders rows by ascending priority, while deletion
 * by count takes the highest priority first and breaks ties by the oldest event_id. Any version
 * change, up or down, drops and recreates the table and discards the stored events.
 */
package com.lanlevel.nxsignal.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayList;
import java.util.List;

public class NxDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "NxDatabaseHelper";
    public static final String DATABASE_NAME = "map_client.db";

    /**
     * A new value makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next open, and both
     * of them drop every stored event.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * SQLite fills inserted_timestamp from CURRENT_TIMESTAMP, so inserts never set it.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE event (" +
                    "event_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "event_body TEXT," +
                    "event_type TEXT," +
                    "priority INTEGER," +
                    "inserted_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS event";

    private Context context;
    /**
     * A second monitor around database access. onCreate and onUpgrade take it as well, and
     * SQLiteOpenHelper calls them from inside getReadableDatabase or getWritableDatabase while
     * this thread already holds it; Java monitors are reentrant, so that nesting does not block.
     */
    private Object _lock = new Object();

    public NxDatabaseHelper(Context context) {
        super(context, NxDatabaseHelper.DATABASE_NAME, null, NxDatabaseHelper.DATABASE_VERSION);

        this.context = context;
    }

    public synchronized void clearDatabase() {  // 데이터 전체 지운다
        deleteAllEvents();
    }

    public synchronized int countEvents() {
        int count = 0;

        synchronized (_lock) {
            SQLiteDatabase db = this.getReadableDatabase();
            // queryNumEntries returns a long, and the cast to int stays accurate only while the
            // table holds at most Integer.MAX_VALUE rows.
            count = (int) DatabaseUtils.queryNumEntries(db, "event");
        }

        NxLogger.verbose(TAG, "[countEvents] %d events in database.", count);

        return count;
    }

    public synchronized void deleteAllEvents() {
        int count = 0;

        synchronized (_lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            // A null where clause removes every row and returns how many went; the table itself
            // stays.
            count = db.delete("event", null, null);
        }

        NxLogger.verbose(TAG, "[deleteAllEvents] %d events deleted.", count);
    }

    public synchronized void deleteDatabase() {
        synchronized (_lock) {
            // Removes the database file through the Context; NxDatabase closes the helper before
            // it calls this.
            context.deleteDatabase(DATABASE_NAME);
        }
    }

    public synchronized boolean deleteEvents(int limit) {
        boolean retVal = true;

        // The subquery chooses the rows to remove: highest priority first, then the lowest
        // event_id. With priorities 3, 3 and 1 and a limit of 2, both priority-3 rows are removed.
        // limit is an int concatenated into the SQL text.
        String sql = "DELETE FROM event WHERE event_id IN (SELECT event_id FROM event ORDER BY event.priority DESC, event.event_id ASC LIMIT " + limit + ")";

        Cursor cursor;
        synchronized (_lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.rawQuery(sql, null);
        }

        if (cursor != null) {
            NxLogger.verbose(TAG, "[deleteEvents] %d events deleted, limit %d", cursor.getCount(), limit);
            cursor.close();
        } else {
            NxLogger.error(TAG, "[deleteEvents] Query returned null Cursor!");
            retVal = false;
        }

        return retVal;
    }

    public synchronized boolean deleteEvents(List<Long> eventIdList) {
        boolean retVal = true;

        // Ids are joined into a comma list inside the IN clause, e.g. [4, 7] becomes event_id IN
        // (4,7).
        String idList = TextUtils.join(",", eventIdList);

        int count = 0;
        synchronized (_lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            count = db.delete("event", "event_id IN (" + idList + ")", null);
        }

        NxLogger.verbose(TAG, "[deleteEvents] %d events deleted, ids: [ %s ]", count, idList);

        // delete reports the number of affected rows, so the method returns true even when no id
        // matched.
        if (count <= -1) {
            retVal = false;
        }

        return retVal;
    }

    public synchronized boolean insertEvent(String eventBody, String eventType, int priority) {
        boolean retVal = true;

        ContentValues values = new ContentValues();
        values.put("event_body", eventBody);
        values.put("event_type", eventType);
        values.put("priority", priority);

        long eventId;
        synchronized (_lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            // insert returns the new row id, or -1 on failure, which the check below turns into
            // false.
            eventId = db.insert("event", null, values);
        }

        NxLogger.verbose(TAG, "[insertEvent] Last insert event_id: %d, event_type:%s, event_body:%s, priority:%d", eventId, eventType, eventBody, priority);

        if (eventId <= -1) {
            retVal = false;
        }

        return retVal;
    }

    public void onCreate(SQLiteDatabase db) {
        synchronized (_lock) {
            db.execSQL(SQL_CREATE_ENTRIES);
        }
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled like an upgrade, so the table is dropped and recreated either
        // way.
        onUpgrade(db, oldVersion, newVersion);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized (_lock) {
            db.execSQL(SQL_DELETE_ENTRIES);
        }
        // Runs after the drop and outside the first lock block; onCreate takes _lock again itself.
        onCreate(db);
    }

    public synchronized ArrayList<NxDatabaseRow> selectEvents(String event_type, int limit) {
        String sql = "";

        // A null or empty type selects rows of every type; otherwise the type is bound as a ?
        // argument rather than concatenated.
        if (!NxUtils.isNullOrEmptyString(event_type)) {
            sql = "SELECT event_id, event_body, event_type, priority, inserted_timestamp FROM event WHERE event.event_type = ? ORDER BY event.priority LIMIT " + limit;
        } else {
            sql = "SELECT event_id, event_body, event_type, priority, inserted_timestamp FROM event ORDER BY event.priority LIMIT " + limit;
        }

        ArrayList<NxDatabaseRow> rowList = new ArrayList<NxDatabaseRow>();

        Cursor cursor;
        synchronized (_lock) {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(sql, (!NxUtils.isNullOrEmptyString(event_type) ? new String[]{event_type} : null));
        }

        if (cursor != null) {
            // On an empty cursor isAfterLast() is already true, so the loop is skipped and an
            // empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Columns are looked up by name on each row, so the values do not depend on the
                // column order in the SELECT.
                long eventId = cursor.getLong(cursor.getColumnIndex("event_id"));
                String eventBody = cursor.getString(cursor.getColumnIndex("event_body"));
                String eventType = cursor.getString(cursor.getColumnIndex("event_type"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                String insertedTimestamp = cursor.getString(cursor.getColumnIndex("inserted_timestamp"));

                NxDatabaseRow row = new NxDatabaseRow(eventId, eventBody, eventType, priority, insertedTimestamp);

                rowList.add(row);

                cursor.moveToNext();
            }
            cursor.close();
            NxLogger.verbose(TAG, "[selectEvents] %d events selected.", rowList.size());
        } else {
            NxLogger.error(TAG, "[selectEvents] Result is null!", rowList.size());
        }

        return rowList;
    }
}
