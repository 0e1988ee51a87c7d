/*
 * Stores and reads capture records in pb_history_table. It writes records through a prepared
 * insert adapter and reads them back as LiveData filtered by device MAC. Inserts run as suspend
 * calls through CoroutinesRoom inside an explicit transaction. The invalidation tracker re-runs
 * the read whenever the table changes, so observers see a new capture once saveCapture commits.
 * Column names and bind positions in the insert and in the read must match the table.
 */
package com.telleria.circlehome.platformbuilder.model;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import capture.CaptureDataSource;

import capture.PBDataCapture;

public final class PbHistoryDao implements CaptureDataSource {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<PBDataCapture> insertAdapter;

    /**
     * Returns an empty list because every column is a plain string or number, so no type
     * converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public PbHistoryDao(final RoomDatabase database) {
        super();
        this.database = database;
        // Compiles the INSERT once and binds each entity into it. OR IGNORE makes a row that
        // breaks a table constraint get skipped silently rather than replace the stored row.
        this.insertAdapter = new EntityInsertionAdapter<PBDataCapture>(database) {

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `pb_history_table` (`device_mac`,`test_context`,`platform_name`,`log_type`,`start_time_ms`,`duration_min`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PBDataCapture entity) {
                if (entity.getDeviceMac() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getDeviceMac());
                }

                if (entity.getTestContext() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getTestContext());
                }

                if (entity.getPlatformName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getPlatformName());
                }

                if (entity.getLogType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getLogType());
                }

                // Start time and duration are primitives, so they are bound without null checks.
                statement.bindLong(5, entity.getStartTimeMs());
                statement.bindLong(6, entity.getDurationMins());
            }
        }
        ;
    }

    @Override
    public LiveData<List<PBDataCapture>> observeCaptures(String deviceMac) {
        // Using IS instead of = lets a null deviceMac match rows whose device_mac is null; the
        // second argument is the number of bind arguments.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from pb_history_table WHERE device_mac IS ? ORDER BY start_time_ms ASC", 1);
        if (deviceMac == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, deviceMac);
        }

        // Passing false means the query runs outside a transaction. The Callable runs again on a
        // background executor each time the table is invalidated while the LiveData is observed.
        return database.getInvalidationTracker().createLiveData(new String[]{"pb_history_table"}, false, new Callable<List<PBDataCapture>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<PBDataCapture> call() throws Exception {
                final Cursor cursor = DBUtil.query(database, query, false, null);

                try {
                    // Indexes are looked up by name because SELECT * fixes no column order, and a
                    // missing column throws.
                    final int deviceMacIdx = CursorUtil.getColumnIndexOrThrow(cursor, "device_mac");
                    final int testContextIdx = CursorUtil.getColumnIndexOrThrow(cursor, "test_context");
                    final int platformNameIdx = CursorUtil.getColumnIndexOrThrow(cursor, "platform_name");
                    final int logTypeIdx = CursorUtil.getColumnIndexOrThrow(cursor, "log_type");
                    final int startTimeMsIdx = CursorUtil.getColumnIndexOrThrow(cursor, "start_time_ms");
                    final int durationMinIdx = CursorUtil.getColumnIndexOrThrow(cursor, "duration_min");

                    // Each row becomes a new PBDataCapture in ascending start time; when no rows
                    // match, the result is an empty list, not null.
                    final List<PBDataCapture> myHistory = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final String deviceMac = cursor.isNull(deviceMacIdx) ? null : cursor.getString(deviceMacIdx);
                        final String testContext = cursor.isNull(testContextIdx) ? null : cursor.getString(testContextIdx);
                        final String platformName = cursor.isNull(platformNameIdx) ? null : cursor.getString(platformNameIdx);
                        final String logType = cursor.isNull(logTypeIdx) ? null : cursor.getString(logTypeIdx);
                        final long startTimeMs = cursor.getLong(startTimeMsIdx);
                        final int durationMin = cursor.getInt(durationMinIdx);
                        myHistory.add(new PBDataCapture(deviceMac, testContext, platformName, logType, startTimeMs, durationMin));
                    }
                    return myHistory;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public Object saveCapture(final PBDataCapture capture, final Continuation<? super Unit> continuation) {
        // Passing true runs the block on Room's executor in a transaction, and the explicit begin
        // and end nest inside it. The return value follows the suspend-function convention for the
        // given continuation.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();

                try {
                    insertAdapter.insert(capture);
                    // Without this mark, endTransaction would roll the insert back.
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }
}
