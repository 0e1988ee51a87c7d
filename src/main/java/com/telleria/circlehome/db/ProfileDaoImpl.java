/*
 * Maps Profile rows to and from SQLite through Room. An insert-or-replace adapter writes whole
 * profiles of fourteen columns each and converts list and object fields to text with one shared
 * TypeConverters instance. A lookup by pid reads one row back and converts the same columns in
 * reverse. Each single-column update and each delete keeps one prepared statement in a field, then
 * acquires it, binds it, runs it in a transaction and releases it. Every method runs as a
 * suspending call through CoroutinesRoom, and all adapters and statements use the database handle
 * passed to the constructor.
 */
package com.telleria.circlehome.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telleria.circlehome.model.CategorySwitch;
import com.telleria.circlehome.model.CustomSwitch;
import com.telleria.circlehome.model.Extensions;
import com.telleria.circlehome.model.FlexOffTime;
import com.telleria.circlehome.model.PlatformSwitch;
import com.telleria.circlehome.model.Profile;
import com.telleria.circlehome.model.RelatedDevice;
import com.telleria.circlehome.model.TimeLimit;
import com.telleria.circlehome.model.Toggles;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfileDaoImpl implements ProfileDao {
  // Database handle shared by every adapter and statement; every transaction in this class begins
  // and ends on it.
  private final RoomDatabase __db;

  // Writes whole Profile rows; only insertProfiles uses it.
  private final EntityInsertionAdapter<Profile> __insertionAdapterOfProfile;

  // Each SharedSQLiteStatement field caches one statement that is handed out by acquire and handed
  // back by release. Every method below pairs the two, with release in its finally block.
  private final SharedSQLiteStatement __preparedStmtOfUpdateProfileNickname;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllProfiles;

  private final SharedSQLiteStatement __preparedStmtOfDeleteProfile;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAgeCategory;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCategorySwitches;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCustomSwitches;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePlatformSwitches;

  // This one instance encodes in the insert adapter and the update methods and decodes in
  // getProfileById, so each from/to pair must round-trip.
  private final TypeConverters __typeConverters = new TypeConverters();

  // Builds all adapters and statements up front against the same database; a statement's SQL is
  // compiled when it is first acquired or used, not here.
  public ProfileDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProfile = new EntityInsertionAdapter<Profile>(__db) {
      @Override
      public String createQuery() {
        // The order of the fourteen columns fixes the placeholder numbers used by bind:
        // ageCategory is 1, pid is 8 and weekend is 14. A row that conflicts on a unique key
        // replaces the stored row instead of aborting.
        return "INSERT OR REPLACE INTO `Profile` (`ageCategory`,`categorySwitches`,`customSwitches`,`extensions`,`flexOffTimes`,`mode`,`name`,`pid`,`platformSwitches`,`relatedDevices`,`role`,`timeLimits`,`toggles`,`weekend`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Profile entity) {
        // Plain string fields are bound directly, and a null value is bound as SQL NULL because
        // bindString is never given null.
        if (entity.getAgeCategory() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAgeCategory());
        }
        // Structured fields go through their TypeConverters method first, and a null result from
        // it is stored as NULL.
        final String _tmpCategorySwitches = __typeConverters.fromCategorySwitches(entity.getCategorySwitches());
        if (_tmpCategorySwitches == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmpCategorySwitches);
        }
        final String _tmpCustomSwitches = __typeConverters.fromCustomSwitches(entity.getCustomSwitches());
        if (_tmpCustomSwitches == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmpCustomSwitches);
        }
        final String _tmpExtensions = __typeConverters.fromExtensions(entity.getExtensions());
        if (_tmpExtensions == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmpExtensions);
        }
        final String _tmpFlexOffTimes = __typeConverters.fromFlexOffTimes(entity.getFlexOffTimes());
        if (_tmpFlexOffTimes == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmpFlexOffTimes);
        }
        if (entity.getMode() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getMode());
        }
        if (entity.getName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getName());
        }
        // The pid column bound here is the one every other statement and getProfileById match rows
        // on.
        if (entity.getPid() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPid());
        }
        final String _tmpPlatformSwitches = __typeConverters.fromPlatformSwitches(entity.getPlatformSwitches());
        if (_tmpPlatformSwitches == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmpPlatformSwitches);
        }
        final String _tmpRelatedDevices = __typeConverters.fromRelatedDevices(entity.getRelatedDevices());
        if (_tmpRelatedDevices == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmpRelatedDevices);
        }
        if (entity.getRole() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getRole());
        }
        final String _tmpTimeLimits = __typeConverters.fromTimeLimits(entity.getTimeLimits());
        if (_tmpTimeLimits == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmpTimeLimits);
        }
        final String _tmpToggles = __typeConverters.fromToggles(entity.getToggles());
        if (_tmpToggles == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmpToggles);
        }
        if (entity.getWeekend() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getWeekend());
        }
      }
    };
    // The update adapter is built but never kept or used.
    new EntityDeletionOrUpdateAdapter<Profile>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Profile` SET `ageCategory` = ?,`categorySwitches` = ?,`customSwitches` = ?,`extensions` = ?,`flexOffTimes` = ?,`mode` = ?,`name` = ?,`pid` = ?,`platformSwitches` = ?,`relatedDevices` = ?,`role` = ?,`timeLimits` = ?,`toggles` = ?,`weekend` = ? WHERE `pid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Profile entity) {
        if (entity.getAgeCategory() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAgeCategory());
        }
        final String _tmpCategorySwitches = __typeConverters.fromCategorySwitches(entity.getCategorySwitches());
        if (_tmpCategorySwitches == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmpCategorySwitches);
        }
        final String _tmpCustomSwitches = __typeConverters.fromCustomSwitches(entity.getCustomSwitches());
        if (_tmpCustomSwitches == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmpCustomSwitches);
        }
        final String _tmpExtensions = __typeConverters.fromExtensions(entity.getExtensions());
        if (_tmpExtensions == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmpExtensions);
        }
        final String _tmpFlexOffTimes = __typeConverters.fromFlexOffTimes(entity.getFlexOffTimes());
        if (_tmpFlexOffTimes == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmpFlexOffTimes);
        }
        if (entity.getMode() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getMode());
        }
        if (entity.getName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getName());
        }
        if (entity.getPid() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPid());
        }
        final String _tmpPlatformSwitches = __typeConverters.fromPlatformSwitches(entity.getPlatformSwitches());
        if (_tmpPlatformSwitches == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmpPlatformSwitches);
        }
        final String _tmpRelatedDevices = __typeConverters.fromRelatedDevices(entity.getRelatedDevices());
        if (_tmpRelatedDevices == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmpRelatedDevices);
        }
        if (entity.getRole() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getRole());
        }
        final String _tmpTimeLimits = __typeConverters.fromTimeLimits(entity.getTimeLimits());
        if (_tmpTimeLimits == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmpTimeLimits);
        }
        final String _tmpToggles = __typeConverters.fromToggles(entity.getToggles());
        if (_tmpToggles == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmpToggles);
        }
        if (entity.getWeekend() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getWeekend());
        }
        if (entity.getPid() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getPid());
        }
      }
    };
    this.__preparedStmtOfUpdateProfileNickname = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names ignore case, so the lowercase profile refers to the Profile table.
        // Placeholder 1 is the new name and 2 is the pid.
        return "UPDATE profile SET name = ? WHERE pid = ?";
      }
    };
    this.__preparedStmtOfDeleteAllProfiles = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this removes every profile row.
        return "DELETE from profile";
      }
    };
    this.__preparedStmtOfDeleteProfile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes rows whose pid equals the bound value. A pid bound as NULL matches nothing,
        // because NULL = NULL is not true in SQL.
        return "DELETE from profile WHERE pid = ?";
      }
    };
    this.__preparedStmtOfUpdateAgeCategory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE profile SET ageCategory = ? WHERE pid = ?";
      }
    };
    this.__preparedStmtOfUpdateCategorySwitches = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The list is stored as a single text value, so this replaces the whole stored list, not
        // single entries.
        return "UPDATE profile SET categorySwitches = ? WHERE pid = ?";
      }
    };
    this.__preparedStmtOfUpdateCustomSwitches = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE profile SET customSwitches = ? WHERE pid = ?";
      }
    };
    this.__preparedStmtOfUpdatePlatformSwitches = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE profile SET platformSwitches = ? WHERE pid = ?";
      }
    };
  }

  @Override
  public Object insertProfiles(final Profile[] profiles, Continuation<? super Unit> continuation) {
    // The true flag tells CoroutinesRoom the block writes in a transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // One transaction covers the whole array: if any insert throws, endTransaction rolls back
        // every profile written before it.
        __db.beginTransaction();
        try {
          __insertionAdapterOfProfile.insert(profiles);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateCustomSwitches(final String profileId, final List<CustomSwitch> customSwitches,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before binding and released in finally only after
        // endTransaction, so it is never released while still in use.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCustomSwitches.acquire();
        // The whole list becomes one text value for placeholder 1, and placeholder 2 is the pid. A
        // null profileId binds NULL, and pid = NULL matches no row, so the call then changes
        // nothing.
        final String _tmpCustomSwitches = __typeConverters.fromCustomSwitches(customSwitches);
        if (_tmpCustomSwitches == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, _tmpCustomSwitches);
        }
        if (profileId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, profileId);
        }
        // Binding happens before beginTransaction, so only the execution runs inside the
        // transaction.
        __db.beginTransaction();
        try {
          // The count of changed rows is dropped, so a pid with no row succeeds silently with zero
          // rows changed.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateCustomSwitches.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updatePlatformSwitches(final String profileId,
      final List<PlatformSwitch> platformSwitches, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlatformSwitches.acquire();
        // Same sequence as updateCustomSwitches, for platformSwitches. A null converter result
        // stores NULL over the previous list.
        final String _tmpPlatformSwitches = __typeConverters.fromPlatformSwitches(platformSwitches);
        if (_tmpPlatformSwitches == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, _tmpPlatformSwitches);
        }
        if (profileId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, profileId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdatePlatformSwitches.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateProfileNickname(final String profileId, final String name,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProfileNickname.acquire();
        // A null name clears the stored name to NULL instead of being skipped.
        if (name == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, name);
        }
        if (profileId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, profileId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateProfileNickname.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getProfileById(final String profileId, Continuation<? super Profile> continuation) {
    // Unlike the write methods, this binds its argument on the caller's thread before the block
    // runs, and it releases the statement inside the block.
    final String _sql = "SELECT * from profile WHERE pid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null profileId binds NULL, and because pid = NULL is never true, the lookup then returns
    // null.
    if (profileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, profileId);
    }
    // The signal lets a cancelled coroutine stop the running query; false means this read opens no
    // transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Profile>() {
      @Override
      public Profile call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query, so the table's column order does
          // not matter, and a missing column throws instead of reading the wrong one.
          final int _cursorIndexOfAgeCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "ageCategory");
          final int _cursorIndexOfCategorySwitches = CursorUtil.getColumnIndexOrThrow(_cursor, "categorySwitches");
          final int _cursorIndexOfCustomSwitches = CursorUtil.getColumnIndexOrThrow(_cursor, "customSwitches");
          final int _cursorIndexOfExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "extensions");
          final int _cursorIndexOfFlexOffTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "flexOffTimes");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPid = CursorUtil.getColumnIndexOrThrow(_cursor, "pid");
          final int _cursorIndexOfPlatformSwitches = CursorUtil.getColumnIndexOrThrow(_cursor, "platformSwitches");
          final int _cursorIndexOfRelatedDevices = CursorUtil.getColumnIndexOrThrow(_cursor, "relatedDevices");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfTimeLimits = CursorUtil.getColumnIndexOrThrow(_cursor, "timeLimits");
          final int _cursorIndexOfToggles = CursorUtil.getColumnIndexOrThrow(_cursor, "toggles");
          final int _cursorIndexOfWeekend = CursorUtil.getColumnIndexOrThrow(_cursor, "weekend");
          final Profile _result;
          // Only the first row is read: if several rows match, the rest are ignored, and if none
          // match the result is null.
          if (_cursor.moveToFirst()) {
            final String _tmpAgeCategory;
            if (_cursor.isNull(_cursorIndexOfAgeCategory)) {
              _tmpAgeCategory = null;
            } else {
              _tmpAgeCategory = _cursor.getString(_cursorIndexOfAgeCategory);
            }
            final List<CategorySwitch> _tmpCategorySwitches;
            final String _rawCategorySwitches;
            // Each converted column passes NULL on as a null string and leaves the mapping to the
            // converter, the reverse of how bind stores a null converter result.
            if (_cursor.isNull(_cursorIndexOfCategorySwitches)) {
              _rawCategorySwitches = null;
            } else {
              _rawCategorySwitches = _cursor.getString(_cursorIndexOfCategorySwitches);
            }
            _tmpCategorySwitches = __typeConverters.toCategorySwitches(_rawCategorySwitches);
            final List<CustomSwitch> _tmpCustomSwitches;
            final String _rawCustomSwitches;
            if (_cursor.isNull(_cursorIndexOfCustomSwitches)) {
              _rawCustomSwitches = null;
            } else {
              _rawCustomSwitches = _cursor.getString(_cursorIndexOfCustomSwitches);
            }
            _tmpCustomSwitches = __typeConverters.toCustomSwitches(_rawCustomSwitches);
            final Extensions _tmpExtensions;
            final String _rawExtensions;
            if (_cursor.isNull(_cursorIndexOfExtensions)) {
              _rawExtensions = null;
            } else {
              _rawExtensions = _cursor.getString(_cursorIndexOfExtensions);
            }
            _tmpExtensions = __typeConverters.toExtensions(_rawExtensions);
            final List<FlexOffTime> _tmpFlexOffTimes;
            final String _rawFlexOffTimes;
            if (_cursor.isNull(_cursorIndexOfFlexOffTimes)) {
              _rawFlexOffTimes = null;
            } else {
              _rawFlexOffTimes = _cursor.getString(_cursorIndexOfFlexOffTimes);
            }
            _tmpFlexOffTimes = __typeConverters.toFlexOffTimes(_rawFlexOffTimes);
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpPid;
            if (_cursor.isNull(_cursorIndexOfPid)) {
              _tmpPid = null;
            } else {
              _tmpPid = _cursor.getString(_cursorIndexOfPid);
            }
            final List<PlatformSwitch> _tmpPlatformSwitches;
            final String _rawPlatformSwitches;
            if (_cursor.isNull(_cursorIndexOfPlatformSwitches)) {
              _rawPlatformSwitches = null;
            } else {
              _rawPlatformSwitches = _cursor.getString(_cursorIndexOfPlatformSwitches);
            }
            _tmpPlatformSwitches = __typeConverters.toPlatformSwitches(_rawPlatformSwitches);
            final List<RelatedDevice> _tmpRelatedDevices;
            final String _rawRelatedDevices;
            if (_cursor.isNull(_cursorIndexOfRelatedDevices)) {
              _rawRelatedDevices = null;
            } else {
              _rawRelatedDevices = _cursor.getString(_cursorIndexOfRelatedDevices);
            }
            _tmpRelatedDevices = __typeConverters.toRelatedDevices(_rawRelatedDevices);
            final String _tmpRole;
            if (_cursor.isNull(_cursorIndexOfRole)) {
              _tmpRole = null;
            } else {
              _tmpRole = _cursor.getString(_cursorIndexOfRole);
            }
            final List<TimeLimit> _tmpTimeLimits;
            final String _rawTimeLimits;
            if (_cursor.isNull(_cursorIndexOfTimeLimits)) {
              _rawTimeLimits = null;
            } else {
              _rawTimeLimits = _cursor.getString(_cursorIndexOfTimeLimits);
            }
            _tmpTimeLimits = __typeConverters.toTimeLimits(_rawTimeLimits);
            final Toggles _tmpToggles;
            final String _rawToggles;
            if (_cursor.isNull(_cursorIndexOfToggles)) {
              _rawToggles = null;
            } else {
              _rawToggles = _cursor.getString(_cursorIndexOfToggles);
            }
            _tmpToggles = __typeConverters.toToggles(_rawToggles);
            final String _tmpWeekend;
            if (_cursor.isNull(_cursorIndexOfWeekend)) {
              _tmpWeekend = null;
            } else {
              _tmpWeekend = _cursor.getString(_cursorIndexOfWeekend);
            }
            // Constructor arguments follow the same alphabetical column order as the insert
            // statement, from ageCategory to weekend.
            _result = new Profile(_tmpAgeCategory,_tmpCategorySwitches,_tmpCustomSwitches,_tmpExtensions,_tmpFlexOffTimes,_tmpMode,_tmpName,_tmpPid,_tmpPlatformSwitches,_tmpRelatedDevices,_tmpRole,_tmpTimeLimits,_tmpToggles,_tmpWeekend);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Cursor and statement are freed whether mapping succeeds or throws. The statement is
          // acquired for each call, so it is released here and not reused.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateAgeCategory(final String profileId, final String ageCategory,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAgeCategory.acquire();
        // ageCategory is a plain string with no converter, so a null value just stores NULL.
        if (ageCategory == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, ageCategory);
        }
        if (profileId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, profileId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateAgeCategory.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateCategorySwitches(final String profileId,
      final List<CategorySwitch> categorySwitches, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCategorySwitches.acquire();
        // Same sequence as updateCustomSwitches, for the categorySwitches column.
        final String _tmpCategorySwitches = __typeConverters.fromCategorySwitches(categorySwitches);
        if (_tmpCategorySwitches == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, _tmpCategorySwitches);
        }
        if (profileId == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, profileId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateCategorySwitches.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteProfile(final String profileId, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Deleting a pid that has no row is not an error; zero rows are removed.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteProfile.acquire();
        if (profileId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, profileId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteProfile.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllProfiles(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // There is nothing to bind, but the statement is still acquired and released like the
        // others so the cached copy is reused.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllProfiles.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllProfiles.release(_stmt);
        }
      }
    }, continuation);
  }

  // Returns an empty list, so no converter classes are reported as needed from outside; the
  // TypeConverters field is created by this class itself.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
