/*
 * Stores and loads Category rows in a Room database on behalf of the CategoryDao interface. An
 * EntityInsertionAdapter built in the constructor writes whole Category objects inside one
 * transaction. Every read method acquires a pooled RoomSQLiteQuery, binds its arguments, and
 * passes a Callable to CoroutinesRoom.execute, which resumes the supplied Continuation with the
 * result. List-valued properties go through one shared Converters instance: flattened to strings
 * on write and rebuilt on read, with booleans stored as 1 or 0. Every reader that returns whole
 * rows rebuilds Category through the same column lookups and positional constructor call, so the
 * column set and constructor order must stay in step with the insert statement.
 */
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

import com.telleria.circlehome.filter.model.App;
import com.telleria.circlehome.model.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Each public method that takes a Continuation is the Java form of a Kotlin suspend function. The
 * Object it returns is either the finished value or Kotlin's suspension marker, and the real value
 * reaches the caller through the continuation.
 */
public final class CategoryDaoImpl implements CategoryDao {
  /**
   * Database that every statement and transaction in this class runs against; the insertion
   * adapter and each query are tied to it.
   */
  private final RoomDatabase __db;

  /**
   * Reusable INSERT OR REPLACE writer for Category; it compiles its statement once and rebinds it
   * for each entity passed to insert.
   */
  private final EntityInsertionAdapter<Category> __insertionAdapterOfCategory;

  /**
   * Shared converter for list columns. The adapter's bind method and every row reader call this
   * same instance, so a list written by fromStringList or fromAppList is read back by toStringList
   * or toAppList.
   */
  private final Converters __converter = new Converters();

  /**
   * The converter field is already set when the adapter below first calls bind, because Java runs
   * field initialisers before the constructor body.
   */
  public CategoryDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategory = new EntityInsertionAdapter<Category>(__db) {
      @Override
      public String createQuery() {
        // The eleven placeholders map by position to the bind indices below: defaultOffFor is 1,
        // id is 3, hidden is 8 and enabled is 11. Adding or reordering a column means changing
        // both this list and every index in bind. OR REPLACE makes a row that breaks a unique
        // constraint replace the stored row instead of aborting the insert.
        return "INSERT OR REPLACE INTO `Category` (`defaultOffFor`,`description`,`id`,`mainCategory`,`name`,`timeLimits`,`visibleFor`,`hidden`,`onrequest`,`apps`,`enabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Category entity) {
        // List columns are flattened to one string first; a null result from the converter is
        // stored as SQL NULL rather than passed to bindString.
        final String _tmp = __converter.fromStringList(entity.getDefaultOffFor());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        // Plain text properties get the same null check, since a null value must go through
        // bindNull rather than bindString.
        if (entity.getDescription() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDescription());
        }
        // The id is written with bindLong and no null check, so it is always stored as an integer.
        statement.bindLong(3, entity.getId());
        if (entity.getMainCategory() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getMainCategory());
        }
        if (entity.getName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getName());
        }
        if (entity.getTimeLimits() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getTimeLimits());
        }
        final String _tmp_1 = __converter.fromStringList(entity.getVisibleFor());
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_1);
        }
        // Booleans become 1 or 0. For example, a hidden category with onrequest false writes 1 at
        // index 8 and 0 at index 9, and the readers turn these back into true and false by testing
        // for non-zero.
        statement.bindLong(8, entity.getHidden() ? 1L : 0L);
        statement.bindLong(9, entity.getOnrequest() ? 1L : 0L);
        // The app list has its own converter method, separate from the string-list method used for
        // defaultOffFor, visibleFor and enabled.
        final String _tmp_2 = __converter.fromAppList(entity.getApps());
        if (_tmp_2 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_2);
        }
        // enabled shares the string-list converter with defaultOffFor and visibleFor, so all three
        // are stored in the same string form.
        final String _tmp_3 = __converter.fromStringList(entity.getEnabled());
        if (_tmp_3 == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp_3);
        }
      }
    };
    // The delete statement is created but never kept or used.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM category";
        return _query;
      }
    };
  }

  /**
   * Writes all given categories in one transaction, each with OR REPLACE; an empty array commits
   * without changing any row.
   */
  @Override
  public Object insertCategories(final Category[] categories,
      final Continuation<? super Unit> continuation) {
    // The true argument marks the Callable as transactional work for Room's scheduling, unlike the
    // readers, which pass false.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the whole array all-or-nothing. If insert throws part
        // way, setTransactionSuccessful is skipped and endTransaction rolls back the rows already
        // written.
        __db.beginTransaction();
        try {
          __insertionAdapterOfCategory.insert(categories);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction runs on every path, including exceptions, so the connection is never
          // left inside an open transaction.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Returns every stored category in whatever order SQLite yields them, since the query has no
   * ORDER BY; an empty table gives an empty list, not null.
   */
  @Override
  public Object readAllCategories(final Continuation<? super List<Category>> continuation) {
    final String _sql = "SELECT * FROM category";
    // Acquires a pooled statement with zero arguments. It goes back to the pool in the finally
    // block, so it must not be touched after the Callable ends.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is handed to CoroutinesRoom.execute so that cancelling the calling coroutine can
    // cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Category>>() {
      @Override
      public List<Category> call() throws Exception {
        // The cursor is owned by this Callable and is closed in the finally block, whether mapping
        // succeeds or throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before the loop. getColumnIndexOrThrow
          // throws if the result lacks any of these columns, instead of reading from a wrong
          // index.
          final int _cursorIndexOfDefaultOffFor = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultOffFor");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMainCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "mainCategory");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTimeLimits = CursorUtil.getColumnIndexOrThrow(_cursor, "timeLimits");
          final int _cursorIndexOfVisibleFor = CursorUtil.getColumnIndexOrThrow(_cursor, "visibleFor");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfOnrequest = CursorUtil.getColumnIndexOrThrow(_cursor, "onrequest");
          final int _cursorIndexOfApps = CursorUtil.getColumnIndexOrThrow(_cursor, "apps");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          // Presized to the row count, so adding each mapped row does not make the list grow.
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Category _item;
            final String _tmp;
            // Nullable columns are tested with isNull before reading, so a NULL cell becomes a
            // Java null before it reaches the converter.
            if (_cursor.isNull(_cursorIndexOfDefaultOffFor)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfDefaultOffFor);
            }
            // The converter receives either the stored string or null and decides what list, if
            // any, that becomes.
            final List<String> _tmpDefaultOffFor = __converter.toStringList(_tmp);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpId;
            // id, hidden and onrequest are read with getInt and no isNull check, which matches the
            // writer: it never binds NULL for these columns.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpMainCategory;
            if (_cursor.isNull(_cursorIndexOfMainCategory)) {
              _tmpMainCategory = null;
            } else {
              _tmpMainCategory = _cursor.getString(_cursorIndexOfMainCategory);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpTimeLimits;
            if (_cursor.isNull(_cursorIndexOfTimeLimits)) {
              _tmpTimeLimits = null;
            } else {
              _tmpTimeLimits = _cursor.getString(_cursorIndexOfTimeLimits);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfVisibleFor)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfVisibleFor);
            }
            final List<String> _tmpVisibleFor = __converter.toStringList(_tmp_1);
            final boolean _tmpHidden;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
            // Any non-zero value counts as true, so a stored 1 becomes true and 0 becomes false.
            _tmpHidden = _tmp_2 != 0;
            final boolean _tmpOnrequest;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfOnrequest);
            _tmpOnrequest = _tmp_3 != 0;
            final List<App> _tmpApps;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfApps)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfApps);
            }
            _tmpApps = __converter.toAppList(_tmp_4);
            final List<String> _tmpEnabled;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfEnabled)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfEnabled);
            }
            _tmpEnabled = __converter.toStringList(_tmp_5);
            // Arguments are positional and follow the same order as the insert column list.
            // Swapping two String arguments, such as description and name, would still compile but
            // would silently mix up the fields.
            _item = new Category(_tmpDefaultOffFor,_tmpDescription,_tmpId,_tmpMainCategory,_tmpName,_tmpTimeLimits,_tmpVisibleFor,_tmpHidden,_tmpOnrequest,_tmpApps,_tmpEnabled);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the statement happen on both success and failure;
          // release returns the statement to Room's pool for reuse.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns the ids of categories that fall in either id range and whose hidden or onrequest
   * column matches the platform text.
   */
  @Override
  public Object readHiddenPlatformIds(final int minId, final int maxId, final int level1Count,
      final String platform, final Continuation<? super List<Integer>> continuation) {
    // Example: minId 10, maxId 20 and level1Count 100 keep ids 10 to 20 inclusive plus every id of
    // 100 or more; the parentheses make the range test complete before the AND. LIKE compares
    // text, so platform "1" matches rows whose hidden or onrequest holds 1, and a platform
    // containing % or _ acts as a wildcard pattern.
    final String _sql = "SELECT id FROM category WHERE ((id BETWEEN ? AND ?) OR id >= ?) AND (hidden LIKE ? OR onrequest LIKE ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, minId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, level1Count);
    _argIndex = 4;
    // A null platform binds NULL. In SQL a LIKE against NULL is neither true nor false, so no row
    // passes the flag condition and the result is an empty list.
    if (platform == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, platform);
    }
    _argIndex = 5;
    // The same platform value is bound a second time because the SQL has a separate placeholder
    // for the onrequest test.
    if (platform == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, platform);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Only one column is selected, so each value is read at index 0 rather than looked up by
          // name.
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Integer _item;
            // A stored NULL id is added as a null element, so the returned list can hold nulls.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getInt(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns categories in the id ranges whose mainCategory text differs from mainCatId and whose
   * hidden column differs from the bound flag.
   */
  @Override
  public Object readAllPlatforms(final int minId, final int maxId, final int level1Count,
      final int mainCatId, final boolean hidden, final Continuation<? super List<Category>> continuation) {
    // Example: minId 1, maxId 9, level1Count 1000, mainCatId 5 and hidden true keep ids 1 to 9 and
    // from 1000 upward. They then drop rows whose mainCategory is "5" and rows whose hidden column
    // is 1. A row with NULL mainCategory is dropped as well, because NULL NOT LIKE anything yields
    // NULL, not true.
    final String _sql = "SELECT * FROM category WHERE ((id BETWEEN ? AND ?) OR id >= ?) AND mainCategory NOT LIKE ? AND hidden NOT LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, minId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, level1Count);
    _argIndex = 4;
    // mainCatId is bound as a number, while the writer stores mainCategory as a string. LIKE turns
    // both sides into text, so 5 matches "5" but not "05".
    _statement.bindLong(_argIndex, mainCatId);
    _argIndex = 5;
    // The flag is bound as 1 or 0, and NOT LIKE excludes rows equal to it, so passing false keeps
    // only rows whose hidden column is 1.
    _statement.bindLong(_argIndex, hidden ? 1L : 0L);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Category>>() {
      @Override
      public List<Category> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDefaultOffFor = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultOffFor");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMainCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "mainCategory");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTimeLimits = CursorUtil.getColumnIndexOrThrow(_cursor, "timeLimits");
          final int _cursorIndexOfVisibleFor = CursorUtil.getColumnIndexOrThrow(_cursor, "visibleFor");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfOnrequest = CursorUtil.getColumnIndexOrThrow(_cursor, "onrequest");
          final int _cursorIndexOfApps = CursorUtil.getColumnIndexOrThrow(_cursor, "apps");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          // Rows are mapped exactly as in readAllCategories; a change to one of these mapping
          // blocks needs the same change in the others.
          while (_cursor.moveToNext()) {
            final Category _item;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfDefaultOffFor)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfDefaultOffFor);
            }
            final List<String> _tmpDefaultOffFor = __converter.toStringList(_tmp);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpMainCategory;
            if (_cursor.isNull(_cursorIndexOfMainCategory)) {
              _tmpMainCategory = null;
            } else {
              _tmpMainCategory = _cursor.getString(_cursorIndexOfMainCategory);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpTimeLimits;
            if (_cursor.isNull(_cursorIndexOfTimeLimits)) {
              _tmpTimeLimits = null;
            } else {
              _tmpTimeLimits = _cursor.getString(_cursorIndexOfTimeLimits);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfVisibleFor)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfVisibleFor);
            }
            final List<String> _tmpVisibleFor = __converter.toStringList(_tmp_1);
            final boolean _tmpHidden;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_2 != 0;
            final boolean _tmpOnrequest;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfOnrequest);
            _tmpOnrequest = _tmp_3 != 0;
            final List<App> _tmpApps;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfApps)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfApps);
            }
            _tmpApps = __converter.toAppList(_tmp_4);
            final List<String> _tmpEnabled;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfEnabled)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfEnabled);
            }
            _tmpEnabled = __converter.toStringList(_tmp_5);
            // Same positional constructor call as the other readers; its argument order must keep
            // matching the insert column list.
            _item = new Category(_tmpDefaultOffFor,_tmpDescription,_tmpId,_tmpMainCategory,_tmpName,_tmpTimeLimits,_tmpVisibleFor,_tmpHidden,_tmpOnrequest,_tmpApps,_tmpEnabled);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns categories in the id ranges whose hidden and onrequest columns both differ from the
   * bound flag.
   */
  @Override
  public Object readVisiblePlatforms(final int level1Start, final int level1End,
      final int primaryMinId, final boolean hidden,
      final Continuation<? super List<Category>> continuation) {
    // Example: level1Start 10, level1End 20, primaryMinId 500 and hidden true keep ids 10 to 20
    // and from 500 upward. They then drop every row where hidden or onrequest is 1, leaving only
    // rows with both at 0.
    final String _sql = "SELECT * FROM category WHERE ((id BETWEEN ? AND ?) OR id >= ?) AND (hidden NOT LIKE ? AND onrequest NOT LIKE ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, level1Start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, level1End);
    _argIndex = 3;
    _statement.bindLong(_argIndex, primaryMinId);
    _argIndex = 4;
    // Both flag placeholders receive the same value, so with hidden false a row is kept only when
    // hidden and onrequest are both 1.
    _statement.bindLong(_argIndex, hidden ? 1L : 0L);
    _argIndex = 5;
    _statement.bindLong(_argIndex, hidden ? 1L : 0L);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Category>>() {
      @Override
      public List<Category> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDefaultOffFor = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultOffFor");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMainCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "mainCategory");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTimeLimits = CursorUtil.getColumnIndexOrThrow(_cursor, "timeLimits");
          final int _cursorIndexOfVisibleFor = CursorUtil.getColumnIndexOrThrow(_cursor, "visibleFor");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfOnrequest = CursorUtil.getColumnIndexOrThrow(_cursor, "onrequest");
          final int _cursorIndexOfApps = CursorUtil.getColumnIndexOrThrow(_cursor, "apps");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          // Same per-row mapping as readAllCategories, with NULL text cells becoming nulls and
          // flags decoded from non-zero integers.
          while (_cursor.moveToNext()) {
            final Category _item;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfDefaultOffFor)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfDefaultOffFor);
            }
            final List<String> _tmpDefaultOffFor = __converter.toStringList(_tmp);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpMainCategory;
            if (_cursor.isNull(_cursorIndexOfMainCategory)) {
              _tmpMainCategory = null;
            } else {
              _tmpMainCategory = _cursor.getString(_cursorIndexOfMainCategory);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpTimeLimits;
            if (_cursor.isNull(_cursorIndexOfTimeLimits)) {
              _tmpTimeLimits = null;
            } else {
              _tmpTimeLimits = _cursor.getString(_cursorIndexOfTimeLimits);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfVisibleFor)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfVisibleFor);
            }
            final List<String> _tmpVisibleFor = __converter.toStringList(_tmp_1);
            final boolean _tmpHidden;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_2 != 0;
            final boolean _tmpOnrequest;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfOnrequest);
            _tmpOnrequest = _tmp_3 != 0;
            final List<App> _tmpApps;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfApps)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfApps);
            }
            _tmpApps = __converter.toAppList(_tmp_4);
            final List<String> _tmpEnabled;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfEnabled)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfEnabled);
            }
            _tmpEnabled = __converter.toStringList(_tmp_5);
            _item = new Category(_tmpDefaultOffFor,_tmpDescription,_tmpId,_tmpMainCategory,_tmpName,_tmpTimeLimits,_tmpVisibleFor,_tmpHidden,_tmpOnrequest,_tmpApps,_tmpEnabled);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns categories in a half-open id range, skipping one id and any row whose hidden or
   * onrequest equals the bound flag.
   */
  @Override
  public Object readVisibleCategories(final int level1Min, final int level1Max,
      final boolean hidden, final int primaryMinId,
      final Continuation<? super List<Category>> continuation) {
    // Unlike the BETWEEN queries, the upper bound here is exclusive. Example: level1Min 100,
    // level1Max 200, primaryMinId 150 and hidden true keep ids 100 to 199 except 150, and drop
    // rows with hidden or onrequest at 1. A level1Min at or above level1Max gives an empty list.
    final String _sql = "SELECT * FROM category WHERE id >= ? AND id < ? AND (hidden NOT LIKE ? AND onrequest NOT LIKE ? AND id NOT LIKE ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, level1Min);
    _argIndex = 2;
    _statement.bindLong(_argIndex, level1Max);
    _argIndex = 3;
    _statement.bindLong(_argIndex, hidden ? 1L : 0L);
    _argIndex = 4;
    _statement.bindLong(_argIndex, hidden ? 1L : 0L);
    _argIndex = 5;
    // The last placeholder takes primaryMinId even though the signature lists it after hidden.
    // Placeholder indices follow the SQL text, not the parameter order.
    _statement.bindLong(_argIndex, primaryMinId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Category>>() {
      @Override
      public List<Category> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDefaultOffFor = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultOffFor");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMainCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "mainCategory");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTimeLimits = CursorUtil.getColumnIndexOrThrow(_cursor, "timeLimits");
          final int _cursorIndexOfVisibleFor = CursorUtil.getColumnIndexOrThrow(_cursor, "visibleFor");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfOnrequest = CursorUtil.getColumnIndexOrThrow(_cursor, "onrequest");
          final int _cursorIndexOfApps = CursorUtil.getColumnIndexOrThrow(_cursor, "apps");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          // Row mapping matches the other whole-row readers, so the same column names must exist
          // in the result.
          while (_cursor.moveToNext()) {
            final Category _item;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfDefaultOffFor)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfDefaultOffFor);
            }
            final List<String> _tmpDefaultOffFor = __converter.toStringList(_tmp);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpMainCategory;
            if (_cursor.isNull(_cursorIndexOfMainCategory)) {
              _tmpMainCategory = null;
            } else {
              _tmpMainCategory = _cursor.getString(_cursorIndexOfMainCategory);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpTimeLimits;
            if (_cursor.isNull(_cursorIndexOfTimeLimits)) {
              _tmpTimeLimits = null;
            } else {
              _tmpTimeLimits = _cursor.getString(_cursorIndexOfTimeLimits);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfVisibleFor)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfVisibleFor);
            }
            final List<String> _tmpVisibleFor = __converter.toStringList(_tmp_1);
            final boolean _tmpHidden;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_2 != 0;
            final boolean _tmpOnrequest;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfOnrequest);
            _tmpOnrequest = _tmp_3 != 0;
            final List<App> _tmpApps;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfApps)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfApps);
            }
            _tmpApps = __converter.toAppList(_tmp_4);
            final List<String> _tmpEnabled;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfEnabled)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfEnabled);
            }
            _tmpEnabled = __converter.toStringList(_tmp_5);
            _item = new Category(_tmpDefaultOffFor,_tmpDescription,_tmpId,_tmpMainCategory,_tmpName,_tmpTimeLimits,_tmpVisibleFor,_tmpHidden,_tmpOnrequest,_tmpApps,_tmpEnabled);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns the categories whose mainCategory equals the given id and whose hidden and onrequest
   * columns both differ from the bound flag.
   */
  @Override
  public Object readChildPlatforms(final int mainCategory, final boolean hidden,
      final Continuation<? super List<Category>> continuation) {
    // mainCategory is compared with = rather than LIKE, so no wildcard matching applies to it; the
    // flag tests still use NOT LIKE as in the other readers.
    final String _sql = "SELECT * FROM category WHERE mainCategory = ? AND (hidden NOT LIKE ? AND onrequest NOT LIKE ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The parent id is bound as an integer, even though the writer stores mainCategory with
    // bindString.
    _statement.bindLong(_argIndex, mainCategory);
    _argIndex = 2;
    _statement.bindLong(_argIndex, hidden ? 1L : 0L);
    _argIndex = 3;
    _statement.bindLong(_argIndex, hidden ? 1L : 0L);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Category>>() {
      @Override
      public List<Category> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDefaultOffFor = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultOffFor");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMainCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "mainCategory");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTimeLimits = CursorUtil.getColumnIndexOrThrow(_cursor, "timeLimits");
          final int _cursorIndexOfVisibleFor = CursorUtil.getColumnIndexOrThrow(_cursor, "visibleFor");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfOnrequest = CursorUtil.getColumnIndexOrThrow(_cursor, "onrequest");
          final int _cursorIndexOfApps = CursorUtil.getColumnIndexOrThrow(_cursor, "apps");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          // Same per-row mapping as the other list readers; an empty match yields an empty list.
          while (_cursor.moveToNext()) {
            final Category _item;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfDefaultOffFor)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfDefaultOffFor);
            }
            final List<String> _tmpDefaultOffFor = __converter.toStringList(_tmp);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpMainCategory;
            if (_cursor.isNull(_cursorIndexOfMainCategory)) {
              _tmpMainCategory = null;
            } else {
              _tmpMainCategory = _cursor.getString(_cursorIndexOfMainCategory);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpTimeLimits;
            if (_cursor.isNull(_cursorIndexOfTimeLimits)) {
              _tmpTimeLimits = null;
            } else {
              _tmpTimeLimits = _cursor.getString(_cursorIndexOfTimeLimits);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfVisibleFor)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfVisibleFor);
            }
            final List<String> _tmpVisibleFor = __converter.toStringList(_tmp_1);
            final boolean _tmpHidden;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_2 != 0;
            final boolean _tmpOnrequest;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfOnrequest);
            _tmpOnrequest = _tmp_3 != 0;
            final List<App> _tmpApps;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfApps)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfApps);
            }
            _tmpApps = __converter.toAppList(_tmp_4);
            final List<String> _tmpEnabled;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfEnabled)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfEnabled);
            }
            _tmpEnabled = __converter.toStringList(_tmp_5);
            _item = new Category(_tmpDefaultOffFor,_tmpDescription,_tmpId,_tmpMainCategory,_tmpName,_tmpTimeLimits,_tmpVisibleFor,_tmpHidden,_tmpOnrequest,_tmpApps,_tmpEnabled);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns every category whose id lies in the inclusive range, with no filter on hidden or
   * onrequest.
   */
  @Override
  public Object readPrivacyAndSafetySection(final int minId, final int maxId,
      final Continuation<? super List<Category>> continuation) {
    // BETWEEN includes both ends: minId 3 and maxId 5 yield ids 3, 4 and 5, while a minId greater
    // than maxId yields an empty list.
    final String _sql = "SELECT * FROM category WHERE id BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, minId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Category>>() {
      @Override
      public List<Category> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDefaultOffFor = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultOffFor");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMainCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "mainCategory");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTimeLimits = CursorUtil.getColumnIndexOrThrow(_cursor, "timeLimits");
          final int _cursorIndexOfVisibleFor = CursorUtil.getColumnIndexOrThrow(_cursor, "visibleFor");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfOnrequest = CursorUtil.getColumnIndexOrThrow(_cursor, "onrequest");
          final int _cursorIndexOfApps = CursorUtil.getColumnIndexOrThrow(_cursor, "apps");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          // Same per-row mapping as readAllCategories, applied only to rows inside the id range.
          while (_cursor.moveToNext()) {
            final Category _item;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfDefaultOffFor)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfDefaultOffFor);
            }
            final List<String> _tmpDefaultOffFor = __converter.toStringList(_tmp);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpMainCategory;
            if (_cursor.isNull(_cursorIndexOfMainCategory)) {
              _tmpMainCategory = null;
            } else {
              _tmpMainCategory = _cursor.getString(_cursorIndexOfMainCategory);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpTimeLimits;
            if (_cursor.isNull(_cursorIndexOfTimeLimits)) {
              _tmpTimeLimits = null;
            } else {
              _tmpTimeLimits = _cursor.getString(_cursorIndexOfTimeLimits);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfVisibleFor)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfVisibleFor);
            }
            final List<String> _tmpVisibleFor = __converter.toStringList(_tmp_1);
            final boolean _tmpHidden;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_2 != 0;
            final boolean _tmpOnrequest;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfOnrequest);
            _tmpOnrequest = _tmp_3 != 0;
            final List<App> _tmpApps;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfApps)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfApps);
            }
            _tmpApps = __converter.toAppList(_tmp_4);
            final List<String> _tmpEnabled;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfEnabled)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfEnabled);
            }
            _tmpEnabled = __converter.toStringList(_tmp_5);
            _item = new Category(_tmpDefaultOffFor,_tmpDescription,_tmpId,_tmpMainCategory,_tmpName,_tmpTimeLimits,_tmpVisibleFor,_tmpHidden,_tmpOnrequest,_tmpApps,_tmpEnabled);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Looks up one category by id; the parameter is named platform but is bound to the id
   * placeholder.
   */
  @Override
  public Object getCategoryById(final int platform,
      final Continuation<? super Category> continuation) {
    final String _sql = "SELECT * FROM category WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, platform);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Category>() {
      @Override
      public Category call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDefaultOffFor = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultOffFor");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMainCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "mainCategory");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTimeLimits = CursorUtil.getColumnIndexOrThrow(_cursor, "timeLimits");
          final int _cursorIndexOfVisibleFor = CursorUtil.getColumnIndexOrThrow(_cursor, "visibleFor");
          final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfOnrequest = CursorUtil.getColumnIndexOrThrow(_cursor, "onrequest");
          final int _cursorIndexOfApps = CursorUtil.getColumnIndexOrThrow(_cursor, "apps");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final Category _result;
          // Only the first row is read. moveToFirst returns false on an empty cursor, and that
          // leads to the null result below.
          if (_cursor.moveToFirst()) {
            final String _tmpDefaultOffFor;
            if (_cursor.isNull(_cursorIndexOfDefaultOffFor)) {
              _tmpDefaultOffFor = null;
            } else {
              _tmpDefaultOffFor = _cursor.getString(_cursorIndexOfDefaultOffFor);
            }
            // Same field-by-field conversion as the list readers, applied to the single row.
            final List<String> _tmpDefaultOffFor_1 = __converter.toStringList(_tmpDefaultOffFor);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpMainCategory;
            if (_cursor.isNull(_cursorIndexOfMainCategory)) {
              _tmpMainCategory = null;
            } else {
              _tmpMainCategory = _cursor.getString(_cursorIndexOfMainCategory);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpTimeLimits;
            if (_cursor.isNull(_cursorIndexOfTimeLimits)) {
              _tmpTimeLimits = null;
            } else {
              _tmpTimeLimits = _cursor.getString(_cursorIndexOfTimeLimits);
            }
            final String _tmpVisibleFor;
            if (_cursor.isNull(_cursorIndexOfVisibleFor)) {
              _tmpVisibleFor = null;
            } else {
              _tmpVisibleFor = _cursor.getString(_cursorIndexOfVisibleFor);
            }
            final List<String> _tmpVisibleFor_1 = __converter.toStringList(_tmpVisibleFor);
            final boolean _tmpHidden;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp != 0;
            final boolean _tmpOnrequest;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOnrequest);
            _tmpOnrequest = _tmp_1 != 0;
            final List<App> _tmpApps;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfApps)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfApps);
            }
            _tmpApps = __converter.toAppList(_tmp_2);
            final List<String> _tmpEnabled;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfEnabled)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfEnabled);
            }
            _tmpEnabled = __converter.toStringList(_tmp_3);
            // Constructor arguments follow the same order as in the list readers and the insert
            // column list.
            _result = new Category(_tmpDefaultOffFor_1,_tmpDescription,_tmpId,_tmpMainCategory,_tmpName,_tmpTimeLimits,_tmpVisibleFor_1,_tmpHidden,_tmpOnrequest,_tmpApps,_tmpEnabled);
          } else {
            // No row with that id gives null rather than an exception, so callers must handle a
            // missing category.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Reports no required converter classes, because the Converters used here is created by this
   * class itself in its field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
