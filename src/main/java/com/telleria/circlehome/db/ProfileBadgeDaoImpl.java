/*
 * Stores and reads profile badge rows through Room. An insert-or-replace adapter writes each
 * ProfileBadgeItem and turns its badge list into one text column through TypeConverters. A
 * LiveData query reads every row back and turns that text into a list again. Both paths share the
 * database handle given to the constructor and one TypeConverters instance. Writes run as a
 * suspending call inside one transaction, and reads rerun whenever Room's invalidation tracker
 * sees the ProfileBadgeItem table change.
 */
package com.telleria.circlehome.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telleria.circlehome.model.ProfileBadgeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfileBadgeDaoImpl implements ProfileBadgeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ProfileBadgeItem> __insertionAdapterOfProfileBadgeItem;

  // One converter instance both encodes badges on insert and decodes them on read, so its two list
  // methods must stay inverse or rows will not round-trip.
  private final TypeConverters __typeConverters = new TypeConverters();

  public ProfileBadgeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProfileBadgeItem = new EntityInsertionAdapter<ProfileBadgeItem>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that conflicts on a unique key overwrites the stored row
        // instead of aborting the insert.
        return "INSERT OR REPLACE INTO `ProfileBadgeItem` (`badges`,`pid`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          ProfileBadgeItem entity) {
        // Placeholder order follows the column list in the query: badges is 1 and pid is 2. A null
        // converter result is bound as SQL NULL.
        final String _tmpBadges = __typeConverters.fromStringList(entity.getBadges());
        if (_tmpBadges == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmpBadges);
        }
        statement.bindLong(2, entity.getPid());
      }
    };
  }

  @Override
  public Object insertProfileBadges(final ProfileBadgeItem[] items,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // All items go in one transaction, so a throw part-way stores none of the array;
        // endTransaction in finally rolls back unless setTransactionSuccessful was reached.
        __db.beginTransaction();
        try {
          __insertionAdapterOfProfileBadgeItem.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<List<ProfileBadgeItem>> getProfileBadges() {
    final String _sql = "SELECT * FROM ProfileBadgeItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query takes no arguments, so the LiveData can rerun the same statement each time the
    // table is invalidated; false means the read opens no transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ProfileBadgeItem"}, false, new Callable<List<ProfileBadgeItem>>() {
      @Override
      public List<ProfileBadgeItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBadges = CursorUtil.getColumnIndexOrThrow(_cursor, "badges");
          final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          // The list is presized to the row count; an empty table gives an empty list, not null.
          final List<ProfileBadgeItem> _result = new ArrayList<ProfileBadgeItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final List<String> _tmpBadges;
            final String _rawBadges;
            // A NULL column becomes a null string, and toStringList decides what that maps to.
            if (_cursor.isNull(_cursorIndexOfBadges)) {
              _rawBadges = null;
            } else {
              _rawBadges = _cursor.getString(_cursorIndexOfBadges);
            }
            _tmpBadges = __typeConverters.toStringList(_rawBadges);
            final int _tmpPid;
            _tmpPid = _cursor.getInt(_cursorIndexOfPid);
            _result.add(new ProfileBadgeItem(_tmpBadges,_tmpPid));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is reused across reruns, so it is released only when this callable is
        // collected, not after each query.
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
