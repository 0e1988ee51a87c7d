package com.telleria.circlehome.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telleria.circlehome.model.BedTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to the BedTime table, written in the shape of the other generated DAOs. The days
 * list is kept as one text column through TypeConverters. On a key conflict (id, pid) the stored
 * row is replaced.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BedTimeDao_Impl implements BedTimeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BedTime> __insertionAdapterOfBedTime;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBedTime;

  private final TypeConverters __typeConverters = new TypeConverters();

  public BedTimeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBedTime = new EntityInsertionAdapter<BedTime>(__db) {
      @Override
      public String createQuery() {
        // Bind indices 1 to 7 follow this column list.
        return "INSERT OR REPLACE INTO `BedTime` (`id`,`pid`,`name`,`start`,`end`,`days`,`state`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BedTime entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getPid());
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getStart() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getStart());
        }
        if (entity.getEnd() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getEnd());
        }
        final String _tmpDays = __typeConverters.fromStringList(entity.getDays());
        if (_tmpDays == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmpDays);
        }
        if (entity.getState() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getState());
        }
      }
    };
    this.__preparedStmtOfDeleteBedTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM BedTime WHERE pid = ?";
      }
    };
  }

  // All rows of one call go in one transaction, so a failing row leaves none written.
  @Override
  public Object insertBedTimes(final BedTime[] bedTimes, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfBedTime.insert(bedTimes);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteBedTime(final int pid, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBedTime.acquire();
        _stmt.bindLong(1, pid);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteBedTime.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getBedTimeByProfileAndDay(final int pid, final int id,
      Continuation<? super BedTime> continuation) {
    final String _sql = "SELECT * FROM BedTime WHERE pid = ? AND id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, pid);
    _statement.bindLong(2, id);
    return readOne(_statement, continuation);
  }

  @Override
  public Object getBedTimeByProfileAndName(final int pid, final String name,
      Continuation<? super BedTime> continuation) {
    final String _sql = "SELECT * FROM BedTime WHERE pid = ? AND name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, pid);
    if (name == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, name);
    }
    return readOne(_statement, continuation);
  }

  @Override
  public Object getAllBedTimes(Continuation<? super List<BedTime>> continuation) {
    final String _sql = "SELECT * FROM BedTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BedTime>>() {
      @Override
      public List<BedTime> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<BedTime> _result = new ArrayList<BedTime>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readRow(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns the first matching row, or null when none matches.
  private Object readOne(final RoomSQLiteQuery _statement,
      Continuation<? super BedTime> continuation) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<BedTime>() {
      @Override
      public BedTime call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() ? readRow(_cursor) : null;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Columns are found by name, so the order of SELECT * does not matter.
  private BedTime readRow(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
    final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
    final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
    final int _tmpId = _cursor.getInt(_cursorIndexOfId);
    final int _tmpPid = _cursor.getInt(_cursorIndexOfPid);
    final String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
    final String _tmpStart = _cursor.isNull(_cursorIndexOfStart) ? null : _cursor.getString(_cursorIndexOfStart);
    final String _tmpEnd = _cursor.isNull(_cursorIndexOfEnd) ? null : _cursor.getString(_cursorIndexOfEnd);
    final List<String> _tmpDays = __typeConverters.toStringList(
        _cursor.isNull(_cursorIndexOfDays) ? null : _cursor.getString(_cursorIndexOfDays));
    final String _tmpState = _cursor.isNull(_cursorIndexOfState) ? null : _cursor.getString(_cursorIndexOfState);
    return new BedTime(_tmpId, _tmpPid, _tmpName, _tmpStart, _tmpEnd, _tmpDays, _tmpState);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
