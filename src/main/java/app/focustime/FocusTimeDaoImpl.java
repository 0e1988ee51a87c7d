/*
 * Stores focus-time schedules and one filter record in a Room SQLite database and reads them back.
 * Each operation takes a Continuation and runs its work through CoroutinesRoom.execute. Writes use
 * INSERT OR REPLACE adapters or shared DELETE statements, each inside a transaction on the same
 * database. Reads acquire a RoomSQLiteQuery, map cursor rows to FocusTime or FocusTimeFilters, and
 * close the cursor and release the query in finally. List and filter fields pass through the
 * shared TypeConverters as JSON text when written and are parsed back when read, so each
 * writer/reader converter pair must round-trip.
 */
package app.focustime;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.telleria.circlehome.db.TypeConverters;
import com.telleria.circlehome.focustime.model.FocusTime;
import com.telleria.circlehome.focustime.model.FocusTimeFilters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class FocusTimeDaoImpl implements FocusTimeRepository2 {
    /**
     * One converter instance serves every bind and read path. Writers call integersToJson,
     * stringsToJson or focusTimeFiltersToJson, and readers call the matching jsonToIntegers,
     * jsonToStrings or jsonToFocusTimeFilters, so a format change must be made on both sides.
     */
    private final TypeConverters __converters = new TypeConverters();
    /**
     * Writes whole FocusTime rows for saveFocusTimes. Bind indices 1 to 9 follow the column list
     * in its INSERT.
     */
    private final EntityInsertionAdapter<FocusTime> __db_insertion_adapterOfFocusTime;
    /**
     * Writes the FocusTimeFilters row for saveFilters.
     */
    private final EntityInsertionAdapter<FocusTimeFilters> __db_insertion_adapterOfFocusTimeFilters;
    /**
     * Deletes by pid and id. It is used only by updateFocusTimeState.
     */
    private final SharedSQLiteStatement __db_deleteAdapter;
    /**
     * Deletes every row of one pid. It is used only by deleteFocusTime.
     */
    private final SharedSQLiteStatement __db_deleteAdapter_1;
    /**
     * Every adapter and statement is built on this handle, so all of them share its transactions.
     */
    private final RoomDatabase __db;

    public FocusTimeDaoImpl(RoomDatabase roomDatabase) {
        super();
        this.__db = roomDatabase;
        __db_insertion_adapterOfFocusTimeFilters = new EntityInsertionAdapter<FocusTimeFilters>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR REPLACE means a row that conflicts on a unique or primary key is replaced
                // instead of the insert failing.
                return "INSERT OR REPLACE INTO `FocusTimeFilters` (`allowed`,`blocked`,`allowedURLs`,`blockedURLs`) VALUES (?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(final SupportSQLiteStatement statement, final FocusTimeFilters entity) {
                String __json_stringFromIntegerList;
                __json_stringFromIntegerList = __converters.integersToJson(entity.getAllowed());
                if (__json_stringFromIntegerList == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, __json_stringFromIntegerList);
                }
                // The local variable is reused for blocked. It is reassigned before binding, so
                // index 2 never sees the allowed value.
                __json_stringFromIntegerList = __converters.integersToJson(entity.getBlocked());
                if (__json_stringFromIntegerList == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, __json_stringFromIntegerList);
                }
                String __json_stringFromIntegerList2 = __converters.stringsToJson(entity.getAllowedURLs());
                if (__json_stringFromIntegerList2 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, __json_stringFromIntegerList2);
                }
                String __json_stringFromStringList = __converters.stringsToJson(entity.getBlockedURLs());
                if (__json_stringFromStringList == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, __json_stringFromStringList);
                }
            }
        };
        __db_insertion_adapterOfFocusTime = new EntityInsertionAdapter<FocusTime>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // This column order fixes the bind indices: days is 1, end 2, filters 3, id 4, pid
                // 5, name 6, enabled 7, start 8 and applyFilters 9. Reordering the list means
                // renumbering every bind call below.
                return "INSERT OR REPLACE INTO `FocusTime` (`days`,`end`,`filters`,`id`,`pid`,`name`,`enabled`,`start`,`applyFilters`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(final SupportSQLiteStatement statement, FocusTime entity) {
                String __json_stringFromStringList;
                __json_stringFromStringList = __converters.stringsToJson(entity.getDays());
                if (__json_stringFromStringList == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, __json_stringFromStringList);
                }
                if (entity.getEnd() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getEnd());
                }
                // The nested filters object is stored inside this FocusTime row as JSON text. It
                // is separate from the row in the FocusTimeFilters table.
                __json_stringFromStringList = __converters.focusTimeFiltersToJson(entity.getFilters());
                if (__json_stringFromStringList == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, __json_stringFromStringList);
                }
                // id and pid are primitives, so they are always bound as numbers and never as
                // NULL.
                statement.bindLong(4, entity.getId());
                statement.bindLong(5, entity.getPid());
                if (entity.getName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getName());
                }
                // Booleans are stored as 1 or 0. The readers turn any nonzero integer back into
                // true.
                long i2 = entity.getEnabled() ? 1L : 0L;
                statement.bindLong(7, i2);
                if (entity.getStart() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getStart());
                }
                long i3 = entity.getApplyFilters() ? 1L : 0L;
                statement.bindLong(9, i3);
            }
        };
        // The update adapter is created but never kept or used.
        new EntityDeletionOrUpdateAdapter<FocusTime>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR ABORT makes a constraint conflict stop this statement with an error rather
                // than replace a row.
                return "UPDATE OR ABORT `FocusTime` SET `days` = ?,`end` = ?,`filters` = ?,`id` = ?,`pid` = ?,`name` = ?,`enabled` = ?,`start` = ?,`applyFilters` = ? WHERE `id` = ? AND `pid` = ?";
            }

            // Binds 1 to 9 as the insert does, then the key (id, pid) of the row to update.
            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(final SupportSQLiteStatement statement, FocusTime entity) {
                final String days = __converters.stringsToJson(entity.getDays());
                if (days == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, days);
                }
                if (entity.getEnd() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getEnd());
                }
                final String filters = __converters.focusTimeFiltersToJson(entity.getFilters());
                if (filters == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, filters);
                }
                statement.bindLong(4, entity.getId());
                statement.bindLong(5, entity.getPid());
                if (entity.getName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getName());
                }
                statement.bindLong(7, entity.getEnabled() ? 1L : 0L);
                if (entity.getStart() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getStart());
                }
                statement.bindLong(9, entity.getApplyFilters() ? 1L : 0L);
                statement.bindLong(10, entity.getId());
                statement.bindLong(11, entity.getPid());
            }
        };
        __db_deleteAdapter = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Both pid and id must match, so rows with the same id under another pid are kept.
                return "DELETE FROM FocusTime WHERE pid = ? AND id = ?";
            }
        };
        __db_deleteAdapter_1 = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Removes every FocusTime row for the pid, whatever its id.
                return "DELETE FROM FocusTime WHERE pid = ?";
            }
        };
    }

    /**
     * Returns an empty list, because this class creates its own TypeConverters instance in the
     * field above.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override // focustime.FocusTimeDao
    public Object saveFocusTimes(final FocusTime[] times, Continuation<? super Unit> continuation) {
        // Passing true marks the work as a write, so it runs as a transaction. The whole array is
        // inserted in one transaction, and each element replaces any row it conflicts with.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __db_insertion_adapterOfFocusTime.insert(times);
                    // This is reached only if every insert succeeded. If insert throws, this step
                    // is skipped and endTransaction in finally rolls the whole batch back.
                    __db.setTransactionSuccessful();
                    Unit unit = Unit.INSTANCE;
                    return unit;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // focustime.FocusTimeDao
    public Object getFocusTimeFilters(Continuation<? super FocusTimeFilters> continuation) {
        // The query is acquired before execute and captured by the callable. It is released in
        // finally, so each call builds its own.
        final RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM FocusTimeFilters", 0);
        return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<FocusTimeFilters>() {
            @Override // java.util.concurrent.Callable
            public FocusTimeFilters call() throws Exception {
                FocusTimeFilters obj = null;
                // Reads the filter table and keeps at most one record.
                Cursor dbCursor = DBUtil.query(__db, roomSQLiteQuery, false, null);
                try {
                    // getColumnIndexOrThrow fails at once if a column name is missing, instead of
                    // reading the wrong column.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(dbCursor, "allowed");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(dbCursor, "blocked");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(dbCursor, "allowedURLs");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(dbCursor, "blockedURLs");
                    // An empty table leaves obj null, so the caller receives null. Any rows after
                    // the first are ignored.
                    if (dbCursor.moveToFirst()) {
                        obj = new FocusTimeFilters(__converters.jsonToIntegers(dbCursor.isNull(columnIndexOrThrow) ? null : dbCursor.getString(columnIndexOrThrow)), __converters.jsonToIntegers(dbCursor.isNull(columnIndexOrThrow2) ? null : dbCursor.getString(columnIndexOrThrow2)), __converters.jsonToStrings(dbCursor.isNull(columnIndexOrThrow3) ? null : dbCursor.getString(columnIndexOrThrow3)), __converters.jsonToStrings(dbCursor.isNull(columnIndexOrThrow4) ? null : dbCursor.getString(columnIndexOrThrow4)));
                    }
                } finally {
                    // The cursor is closed before the query is released. Both run even if mapping
                    // throws.
                    dbCursor.close();
                    roomSQLiteQuery.release();
                }
                return obj;
            }
        }, continuation);
    }

    @Override // focustime.FocusTimeDao
    public Object getFocusTimesForChild(int pid, Continuation<? super List<FocusTime>> continuation) {
        // Returns every FocusTime whose pid equals the argument, or an empty list if none match.
        final RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM FocusTime WHERE pid = ?", 1);
        // The pid is bound on the calling thread before execute, so the callable only runs the
        // query.
        roomSQLiteQuery.bindLong(1, pid);
        return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<List<FocusTime>>() {
            @Override // java.util.concurrent.Callable
            public List<FocusTime> call() throws Exception {
                Cursor cursor = DBUtil.query(__db, roomSQLiteQuery, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "days");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "end");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "filters");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "pid");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "enabled");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "start");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "applyFilters");
                    // The list is sized to the row count, so it is filled without growing.
                    final List<FocusTime> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        List<String> jsonToStrings = __converters.jsonToStrings(cursor.isNull(columnIndexOrThrow) ? null : cursor.getString(columnIndexOrThrow));
                        // This null doubles as the fallback for end, filters and name. It takes
                        // the start value only after those uses, so moving that assignment earlier
                        // would put start into those fields whenever they are NULL.
                        String localstring3 = null;
                        String localstring2 = cursor.isNull(columnIndexOrThrow2) ? localstring3 : cursor.getString(columnIndexOrThrow2);
                        FocusTimeFilters jsonToFocusTimeFilters = __converters.jsonToFocusTimeFilters(cursor.isNull(columnIndexOrThrow3) ? localstring3 : cursor.getString(columnIndexOrThrow3));
                        int int4 = cursor.getInt(columnIndexOrThrow4);
                        int int5 = cursor.getInt(columnIndexOrThrow5);
                        String localstring4 = cursor.isNull(columnIndexOrThrow6) ? localstring3 : cursor.getString(columnIndexOrThrow6);
                        // Any nonzero integer reads as true. For example, 1 gives true and 0 gives
                        // false.
                        boolean localboolean = cursor.getInt(columnIndexOrThrow7) != 0;
                        if (!cursor.isNull(columnIndexOrThrow8)) {
                            localstring3 = cursor.getString(columnIndexOrThrow8);
                        }
                        // The constructor arguments follow the INSERT column order: days, end,
                        // filters, id, pid, name, enabled, start, applyFilters.
                        arrayList.add(new FocusTime(jsonToStrings, localstring2, jsonToFocusTimeFilters, int4, int5, localstring4, localboolean, localstring3, cursor.getInt(columnIndexOrThrow9) != 0));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    roomSQLiteQuery.release();
                }
            }
        }, continuation);
    }

    @Override // focustime.FocusTimeDao
    public Object getScheduledFocusTimes(int pid, Continuation<? super List<FocusTime>> continuation) {
        // Keeps the rows whose pid fails a LIKE match with the bound number. LIKE compares text
        // forms, so for pid 5 a row with pid 5 is dropped and a row with pid 15 is kept.
        final RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM FocusTime WHERE pid NOT LIKE ?", 1);
        roomSQLiteQuery.bindLong(1, pid);
        return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<List<FocusTime>>() {
            @Override // java.util.concurrent.Callable
            public List<FocusTime> call() throws Exception {
                Cursor cursor = DBUtil.query(__db, roomSQLiteQuery, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "days");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "end");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "filters");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "pid");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "enabled");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "start");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "applyFilters");
                    final List<FocusTime> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        List<String> jsonToStrings = __converters.jsonToStrings(cursor.isNull(columnIndexOrThrow) ? null : cursor.getString(columnIndexOrThrow));
                        // The null is reused as the fallback for end, filters and name before it
                        // takes start, as in getFocusTimesForChild.
                        String localstring3 = null;
                        String localstring2 = cursor.isNull(columnIndexOrThrow2) ? localstring3 : cursor.getString(columnIndexOrThrow2);
                        FocusTimeFilters jsonToFocusTimeFilters = __converters.jsonToFocusTimeFilters(cursor.isNull(columnIndexOrThrow3) ? localstring3 : cursor.getString(columnIndexOrThrow3));
                        int int4 = cursor.getInt(columnIndexOrThrow4);
                        int int5 = cursor.getInt(columnIndexOrThrow5);
                        String localstring4 = cursor.isNull(columnIndexOrThrow6) ? localstring3 : cursor.getString(columnIndexOrThrow6);
                        boolean localboolean = cursor.getInt(columnIndexOrThrow7) != 0;
                        if (!cursor.isNull(columnIndexOrThrow8)) {
                            localstring3 = cursor.getString(columnIndexOrThrow8);
                        }
                        // Each row becomes a FocusTime with the same argument order as the other
                        // readers.
                        arrayList.add(new FocusTime(jsonToStrings, localstring2, jsonToFocusTimeFilters, int4, int5, localstring4, localboolean, localstring3, cursor.getInt(columnIndexOrThrow9) != 0));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    roomSQLiteQuery.release();
                }
            }
        }, continuation);
    }

    @Override // focustime.FocusTimeDao
    public Object updateFocusTimeState(final int pid, final int id, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // The shared statement is acquired outside the transaction and released in the
                // same finally as endTransaction, so it can be reused after success or failure.
                SupportSQLiteStatement acquire = __db_deleteAdapter.acquire();
                acquire.bindLong(1, pid);
                acquire.bindLong(2, id);
                __db.beginTransaction();
                try {
                    // The affected-row count is discarded, so a call that matches no row still
                    // commits without error.
                    acquire.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    Unit unit = Unit.INSTANCE;
                    return unit;
                } finally {
                    __db.endTransaction();
                    __db_deleteAdapter.release(acquire);
                }
            }
        }, continuation);
    }

    @Override // focustime.FocusTimeDao
    public Object getFocusTime(int pid, int id, Continuation<? super FocusTime> continuation) {
        // Returns the first row matching both pid and id, or null when none match.
        final RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM FocusTime WHERE pid = ? AND id = ?", 2);
        roomSQLiteQuery.bindLong(1, pid);
        roomSQLiteQuery.bindLong(2, id);
        return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<FocusTime>() {
            @Override // java.util.concurrent.Callable
            public FocusTime call() throws Exception {
                FocusTime obj = null;
                Cursor dbCursor = DBUtil.query(__db, roomSQLiteQuery, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(dbCursor, "days");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(dbCursor, "end");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(dbCursor, "filters");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(dbCursor, "id");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(dbCursor, "pid");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(dbCursor, "name");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(dbCursor, "enabled");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(dbCursor, "start");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(dbCursor, "applyFilters");
                    if (dbCursor.moveToFirst()) {
                        List<String> jsonToStrings = __converters.jsonToStrings(dbCursor.isNull(columnIndexOrThrow) ? null : dbCursor.getString(columnIndexOrThrow));
                        // This null serves as the name fallback and is then replaced by start when
                        // start is not NULL.
                        String localstring3 = null;
                        String localstring2 = dbCursor.isNull(columnIndexOrThrow2) ? null : dbCursor.getString(columnIndexOrThrow2);
                        FocusTimeFilters jsonToFocusTimeFilters = __converters.jsonToFocusTimeFilters(dbCursor.isNull(columnIndexOrThrow3) ? null : dbCursor.getString(columnIndexOrThrow3));
                        int int4 = dbCursor.getInt(columnIndexOrThrow4);
                        int int5 = dbCursor.getInt(columnIndexOrThrow5);
                        String localstring5 = dbCursor.isNull(columnIndexOrThrow6) ? localstring3 : dbCursor.getString(columnIndexOrThrow6);
                        boolean localboolean = dbCursor.getInt(columnIndexOrThrow7) != 0;
                        if (!dbCursor.isNull(columnIndexOrThrow8)) {
                            localstring3 = dbCursor.getString(columnIndexOrThrow8);
                        }
                        // applyFilters, like enabled, is true for any nonzero value.
                        int int6 = dbCursor.getInt(columnIndexOrThrow9);
                        obj = new FocusTime(jsonToStrings, localstring2, jsonToFocusTimeFilters, int4, int5, localstring5, localboolean, localstring3, int6 != 0);
                    }
                } finally {
                    dbCursor.close();
                    roomSQLiteQuery.release();
                }
                return obj;
            }
        }, continuation);
    }

    @Override // focustime.FocusTimeDao
    public Object getAllFocusTimes(Continuation<? super List<FocusTime>> continuation) {
        // Returns every FocusTime row regardless of pid. An empty table gives an empty list.
        final RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM FocusTime", 0);
        return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<List<FocusTime>>() {
            @Override // java.util.concurrent.Callable
            public List<FocusTime> call() throws Exception {
                Cursor cursor = DBUtil.query(__db, roomSQLiteQuery, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "days");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "end");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "filters");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "pid");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "enabled");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "start");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "applyFilters");
                    final List<FocusTime> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        List<String> jsonToStrings = __converters.jsonToStrings(cursor.isNull(columnIndexOrThrow) ? null : cursor.getString(columnIndexOrThrow));
                        // The null is reused for end, filters and name before start is read, as in
                        // the other list readers.
                        String localstring3 = null;
                        String localstring2 = cursor.isNull(columnIndexOrThrow2) ? localstring3 : cursor.getString(columnIndexOrThrow2);
                        FocusTimeFilters jsonToFocusTimeFilters = __converters.jsonToFocusTimeFilters(cursor.isNull(columnIndexOrThrow3) ? localstring3 : cursor.getString(columnIndexOrThrow3));
                        int int4 = cursor.getInt(columnIndexOrThrow4);
                        int int5 = cursor.getInt(columnIndexOrThrow5);
                        String localstring4 = cursor.isNull(columnIndexOrThrow6) ? localstring3 : cursor.getString(columnIndexOrThrow6);
                        boolean localboolean = cursor.getInt(columnIndexOrThrow7) != 0;
                        if (!cursor.isNull(columnIndexOrThrow8)) {
                            localstring3 = cursor.getString(columnIndexOrThrow8);
                        }
                        arrayList.add(new FocusTime(jsonToStrings, localstring2, jsonToFocusTimeFilters, int4, int5, localstring4, localboolean, localstring3, cursor.getInt(columnIndexOrThrow9) != 0));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    roomSQLiteQuery.release();
                }
            }
        }, continuation);
    }

    @Override // focustime.FocusTimeDao
    public Object saveFilters(final FocusTimeFilters filters, Continuation<? super Unit> continuation) {
        // Writes one filters record with INSERT OR REPLACE. Inside the transaction, a failed
        // insert rolls back without changing the table.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __db_insertion_adapterOfFocusTimeFilters.insert(filters);
                    __db.setTransactionSuccessful();
                    Unit unit = Unit.INSTANCE;
                    return unit;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // focustime.FocusTimeDao
    public Object deleteFocusTime(final int pid, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                SupportSQLiteStatement acquire = __db_deleteAdapter_1.acquire();
                acquire.bindLong(1, pid);
                __db.beginTransaction();
                try {
                    acquire.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    Unit unit = Unit.INSTANCE;
                    return unit;
                } finally {
                    __db.endTransaction();
                    __db_deleteAdapter_1.release(acquire);
                }
            }
        }, continuation);
    }
}
