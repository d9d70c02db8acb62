/*
 * Wraps a single NxDatabaseHelper behind one process-wide instance, so every caller shares one
 * event table. setup(Context) must run before any other call. Until then, and again after
 * deleteDatabase() drops the helper, each operation logs an error and returns its failure value
 * (false, -1 or null) without touching storage. Every operation checks isSetup() and then forwards
 * to the helper method of the same name, so the SQL work and its locking live in the helper.
 */
package com.lanlevel.nxsignal.storage;

import android.content.Context;

import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.ArrayList;
import java.util.List;

public class NxDatabase {
    private static final String TAG = "NxDatabase";

    // 싱글톤
    private static NxDatabase sharedInstance = null;
    /**
     * Null means not set up. setup() creates it and deleteDatabase() sets it back to null, after
     * which setup() must be called again before any other operation works.
     */
    private NxDatabaseHelper databaseHelper = null;

    private NxDatabase() {
    }

    /**
     * Creates the instance lazily; synchronized so two threads calling at once get the same
     * object.
     */
    public static synchronized NxDatabase getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxDatabase();
        }
        return sharedInstance;
    }

    public static int getDatabaseVersion() {
        return NxDatabaseHelper.DATABASE_VERSION;
    }

    public static String getDatabaseName() {
        return NxDatabaseHelper.DATABASE_NAME;
    }

    public boolean clearDatabase() {
        boolean retVal = false;

        if (isSetup()) {
            databaseHelper.clearDatabase();
            retVal = true;
        } else {
            NxLogger.error(TAG, "[clearDatabase] Database is not initialized yet.");
        }

        return retVal;
    }

    public int countEvents() {
        // -1 marks the not-set-up case, apart from an empty table, which yields 0.
        int count = -1;

        if (isSetup()) {
            count = databaseHelper.countEvents();
        } else {
            NxLogger.error(TAG, "[countEvents] Database is not initialized yet.");
        }

        return count;
    }

    public boolean deleteAllEvents() {
        boolean retVal = false;

        if (isSetup()) {
            databaseHelper.deleteAllEvents();
            retVal = true;
        } else {
            NxLogger.error(TAG, "[deleteAllEvents] Database is not initialized yet.");
        }

        return retVal;
    }

    public boolean deleteDatabase() {
        boolean retVal = false;

        if (isSetup()) {
            // The helper is closed before its file is removed, and is then dropped so that
            // isSetup() reports false.
            databaseHelper.close();
            databaseHelper.deleteDatabase();
            databaseHelper = null;
            retVal = true;
        } else {
            NxLogger.error(TAG, "[deleteDatabase] Database is not initialized yet.");
        }

        return retVal;
    }

    public boolean deleteEvents(int limit) {
        boolean retVal = false;

        if (isSetup()) {
            // The helper picks which rows go by its priority ordering and supplies the result.
            retVal = databaseHelper.deleteEvents(limit);
        } else {
            NxLogger.error(TAG, "[deleteEvents] Database is not initialized yet.");
        }

        return retVal;
    }

    public boolean deleteEvents(List<Long> eventIdList) {
        boolean retVal = false;

        if (isSetup()) {
            retVal = databaseHelper.deleteEvents(eventIdList);
        } else {
            NxLogger.error(TAG, "[deleteEvents] Database is not initialized yet.");
        }

        return retVal;
    }

    public boolean insertEvent(NxEvent nxEvent) {
        // Unpacks the event into the three stored columns; a null nxEvent throws here, before the
        // setup check.
        return insertEvent(nxEvent.getEventBody(), nxEvent.getEventType(), nxEvent.getPriority());
    }

    public boolean insertEvent(String eventBody, String eventType, int priority) {
        boolean retVal = false;

        if (isSetup()) {
            retVal = databaseHelper.insertEvent(eventBody, eventType, priority);
        } else {
            NxLogger.error(TAG, "[insertEvent] Database is not initialized yet.");
        }

        return retVal;
    }

    public boolean isSetup() {
        return (databaseHelper != null);
    }

    public ArrayList<NxDatabaseRow> selectEvents(int limit) {
        // A null type makes the helper select across every event_type.
        return selectEvents(null, limit);
    }

    public ArrayList<NxDatabaseRow> selectEvents(String eventType, int limit) {
        ArrayList<NxDatabaseRow> rowsList = null;

        if (isSetup()) {
            rowsList = databaseHelper.selectEvents(eventType, limit);
        } else {
            NxLogger.error(TAG, "[selectEvents] Database is not initialized yet.");
        }

        // Null here only means not set up; the helper itself always returns a list, empty when
        // nothing matches.
        return rowsList;
    }

    /**
     * Only the first call, while the helper is null, creates it; later calls ignore their context
     * until deleteDatabase() resets the helper.
     */
    public synchronized void setup(Context context) {
        if (databaseHelper == null) { // not initialized yet.
            databaseHelper = new NxDatabaseHelper(context);
        }
    }
}
