/*
 * Implements the Room database for seven tables: it creates, drops, validates and clears them, and
 * lazily builds one DAO per interface. The six DAO getters share this instance's monitor and
 * volatile fields, so each DAO is constructed at most once and then reused. createOpenHelper wires
 * a RoomOpenHelper delegate whose callbacks run when the database file is created, opened or
 * migrated. onOpen stores the connection and starts the invalidation tracker, which watches the
 * same seven tables that clearAllTables empties. getRequiredTypeConverters links each DAO
 * interface to the converter list its implementation reports.
 */
package com.telleria.circlehome.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.focustime.FocusTimeDaoImpl;
import app.focustime.FocusTimeRepository2;
import capture.CaptureDataSource;
import com.telleria.circlehome.platformbuilder.model.PbHistoryDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CircleDatabase_Impl extends CircleDatabase {
  // Each DAO field starts null and is assigned once inside a synchronized block. Because the
  // fields are volatile, the unlocked first check in a getter sees a fully constructed object.
  // badgeDao holds the ProfileDao returned by getProfileDao.
  private volatile ProfileDao badgeDao;

  // profileDao holds the CategoryDao built and returned by getCategoryDao.
  private volatile CategoryDao profileDao;

  // focusTimeDao holds the FocusTimeRepository2 that getScheduleDao builds as a FocusTimeDaoImpl.
  private volatile FocusTimeRepository2 focusTimeDao;

  private volatile BedTimeDao bedTimeDao;

  // categoryDao holds the ProfileBadgeDao returned by getProfileBadgeDao.
  private volatile ProfileBadgeDao categoryDao;

  // pbDataCaptureDao holds the CaptureDataSource that getRuleDao builds as a PbHistoryDao.
  private volatile CaptureDataSource pbDataCaptureDao;

  // Double-checked lazy creation. Once the field is set, the fast path returns it without locking.
  // The second null check inside the lock matters because another thread may have built the DAO
  // between the first check and taking the lock; without it, two instances could be created. Every
  // getter locks on this, so first-time construction of different DAOs is serialized.
  @Override
  public BedTimeDao getBedTimeDao() {
    if (bedTimeDao != null) {
      return bedTimeDao;
    } else {
      synchronized(this) {
        if(bedTimeDao == null) {
          bedTimeDao = new BedTimeDao_Impl(this);
        }
        return bedTimeDao;
      }
    }
  }

  // Same lazy pattern as getBedTimeDao. The field named profileDao receives a CategoryDaoImpl
  // bound to this database.
  @Override
  public CategoryDao getCategoryDao() {
    if (profileDao != null) {
      return profileDao;
    } else {
      synchronized(this) {
        if(profileDao == null) {
          profileDao = new CategoryDaoImpl(this);
        }
        return profileDao;
      }
    }
  }

  // Same lazy pattern. The declared return type is FocusTimeRepository2, and the instance built is
  // a FocusTimeDaoImpl.
  @Override
  public FocusTimeRepository2 getScheduleDao() {
    if (focusTimeDao != null) {
      return focusTimeDao;
    } else {
      synchronized(this) {
        if(focusTimeDao == null) {
          focusTimeDao = new FocusTimeDaoImpl(this);
        }
        return focusTimeDao;
      }
    }
  }

  // Same lazy pattern. A PbHistoryDao is built and returned through its CaptureDataSource type.
  @Override
  public CaptureDataSource getRuleDao() {
    if (pbDataCaptureDao != null) {
      return pbDataCaptureDao;
    } else {
      synchronized(this) {
        if(pbDataCaptureDao == null) {
          pbDataCaptureDao = new PbHistoryDao(this);
        }
        return pbDataCaptureDao;
      }
    }
  }

  // Same lazy pattern. The field named categoryDao receives a ProfileBadgeDaoImpl.
  @Override
  public ProfileBadgeDao getProfileBadgeDao() {
    if (categoryDao != null) {
      return categoryDao;
    } else {
      synchronized(this) {
        if(categoryDao == null) {
          categoryDao = new ProfileBadgeDaoImpl(this);
        }
        return categoryDao;
      }
    }
  }

  // Same lazy pattern. The field named badgeDao receives a ProfileDaoImpl.
  @Override
  public ProfileDao getProfileDao() {
    if (badgeDao != null) {
      return badgeDao;
    } else {
      synchronized(this) {
        if(badgeDao == null) {
          badgeDao = new ProfileDaoImpl(this);
        }
        return badgeDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Room throws here when this runs on the main thread, unless main-thread queries were allowed
    // when the database was built.
    super.assertNotMainThread();
    SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven deletes share one transaction. If any DELETE throws, setTransactionSuccessful is
      // skipped and the tables are left as they were.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Profile`");
      _db.execSQL("DELETE FROM `Category`");
      _db.execSQL("DELETE FROM `FocusTimeFilters`");
      _db.execSQL("DELETE FROM `FocusTime`");
      _db.execSQL("DELETE FROM `BedTime`");
      _db.execSQL("DELETE FROM `ProfileBadgeItem`");
      _db.execSQL("DELETE FROM `pb_history_table`");
      super.setTransactionSuccessful();
    } finally {
      // In the finally block, endTransaction commits when the transaction was marked successful
      // and rolls back otherwise.
      super.endTransaction();
      // The full checkpoint moves write-ahead log content into the main file so the VACUUM below
      // can shrink it. Only the side effect is needed, so the cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller already held an outer
      // transaction, it is still open after endTransaction, and the VACUUM step is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so both maps are empty.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are notified only for tables named in this list. Any new table has to be added
    // here, or writes to it will not invalidate queries that read it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Profile","Category","FocusTimeFilters","FocusTime","BedTime","ProfileBadgeItem","pb_history_table");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The number given to the delegate is the schema version. Room compares it with the version
    // stored in the database file to decide whether migrations run.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Profile is keyed by a text pid. Columns declared without NOT NULL may store null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Profile` (`ageCategory` TEXT NOT NULL, `categorySwitches` TEXT, `customSwitches` TEXT, `extensions` TEXT, `flexOffTimes` TEXT, `mode` TEXT NOT NULL, `name` TEXT NOT NULL, `pid` TEXT NOT NULL, `platformSwitches` TEXT, `relatedDevices` TEXT, `role` TEXT, `timeLimits` TEXT, `toggles` TEXT, `weekend` TEXT NOT NULL, PRIMARY KEY(`pid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Category` (`defaultOffFor` TEXT, `description` TEXT, `id` INTEGER NOT NULL, `mainCategory` TEXT, `name` TEXT NOT NULL, `timeLimits` TEXT, `visibleFor` TEXT, `hidden` INTEGER NOT NULL, `onrequest` INTEGER NOT NULL, `apps` TEXT, `enabled` TEXT, PRIMARY KEY(`id`))");
        // FocusTimeFilters uses allowed as its only key, so two filter rows with the same allowed
        // text conflict.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FocusTimeFilters` (`allowed` TEXT NOT NULL, `blocked` TEXT NOT NULL, `allowedURLs` TEXT NOT NULL, `blockedURLs` TEXT NOT NULL, PRIMARY KEY(`allowed`))");
        // FocusTime has the composite key (id, pid). For example, rows (1, 5) and (1, 6) can
        // coexist, but a second (1, 5) conflicts with the first.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FocusTime` (`days` TEXT NOT NULL, `end` TEXT NOT NULL, `filters` TEXT, `id` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `name` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `start` TEXT NOT NULL, `applyFilters` INTEGER NOT NULL, PRIMARY KEY(`id`, `pid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `BedTime` (`id` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `name` TEXT NOT NULL, `start` TEXT NOT NULL, `end` TEXT NOT NULL, `days` TEXT NOT NULL, `state` TEXT NOT NULL, PRIMARY KEY(`id`, `pid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ProfileBadgeItem` (`badges` TEXT NOT NULL, `pid` INTEGER NOT NULL, PRIMARY KEY(`pid`))");
        // pb_history_table is keyed on start_time_ms alone, so two rows that start in the same
        // millisecond conflict.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pb_history_table` (`device_mac` TEXT NOT NULL, `test_context` TEXT NOT NULL, `platform_name` TEXT NOT NULL, `log_type` TEXT NOT NULL, `start_time_ms` INTEGER NOT NULL, `duration_min` INTEGER NOT NULL, PRIMARY KEY(`start_time_ms`))");
        // Room stores the schema identity hash in room_master_table. Because the insert uses
        // INSERT OR REPLACE with a fixed id, running it again replaces the single row instead of
        // adding a second one. On later opens, RoomOpenHelper compares this stored value with the
        // hash it was given.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8beecee3efb8d7ad6e7fd8f822200a66')");
      }

      // Runs during a destructive migration. Registered callbacks hear onDestructiveMigration only
      // after every table is gone. The null check covers a database built without callbacks.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Profile`");
        db.execSQL("DROP TABLE IF EXISTS `Category`");
        db.execSQL("DROP TABLE IF EXISTS `FocusTimeFilters`");
        db.execSQL("DROP TABLE IF EXISTS `FocusTime`");
        db.execSQL("DROP TABLE IF EXISTS `BedTime`");
        db.execSQL("DROP TABLE IF EXISTS `ProfileBadgeItem`");
        db.execSQL("DROP TABLE IF EXISTS `pb_history_table`");
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i ++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // The tables already exist from createAllTables by this point, so this step only forwards
      // the event to any registered callbacks.
      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i ++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set and the tracker is initialized before the callbacks run, so work a
        // callback does through this database uses the opened connection and is tracked.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i ++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Nothing needs to happen after migrations complete.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Any FTS sync triggers are removed before migrations run, so they cannot fire on
        // half-migrated tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // For each table, this builds the expected TableInfo, reads the live one with TableInfo.read
      // and compares them. It returns at the first mismatch, so later tables are not checked.
      // RoomOpenHelper reports a false result using the message built here.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsProfile = new HashMap<String, TableInfo.Column>(14);
        // The Column arguments are: name, affinity, not-null flag, primary-key position, default
        // value and source. Position 0 means the column is not in the key. ageCategory is TEXT NOT
        // NULL, so its flag is true; categorySwitches allows null, so its flag is false.
        _columnsProfile.put("ageCategory", new TableInfo.Column("ageCategory", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("categorySwitches", new TableInfo.Column("categorySwitches", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("customSwitches", new TableInfo.Column("customSwitches", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("extensions", new TableInfo.Column("extensions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("flexOffTimes", new TableInfo.Column("flexOffTimes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("mode", new TableInfo.Column("mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 1 marks pid as the sole key column, matching PRIMARY KEY(`pid`) in
        // createAllTables.
        _columnsProfile.put("pid", new TableInfo.Column("pid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("platformSwitches", new TableInfo.Column("platformSwitches", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("relatedDevices", new TableInfo.Column("relatedDevices", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("role", new TableInfo.Column("role", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("timeLimits", new TableInfo.Column("timeLimits", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("toggles", new TableInfo.Column("toggles", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfile.put("weekend", new TableInfo.Column("weekend", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfile = new TableInfo("Profile", _columnsProfile, _foreignKeysProfile, _indicesProfile);
        // The live structure is read from the database file, so a column whose type, nullability
        // or key position differs from the map above fails the equals check.
        final TableInfo _existingProfile = TableInfo.read(db, "Profile");
        if (! _infoProfile.equals(_existingProfile)) {
          // The message names the table and its entity class, followed by the expected and found
          // structures for comparison.
          return new RoomOpenHelper.ValidationResult(false, "Profile(com.telleria.circlehome.model.Profile).\n"
                  + " Expected:\n" + _infoProfile + "\n"
                  + " Found:\n" + _existingProfile);
        }
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(11);
        _columnsCategory.put("defaultOffFor", new TableInfo.Column("defaultOffFor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("mainCategory", new TableInfo.Column("mainCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("timeLimits", new TableInfo.Column("timeLimits", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("visibleFor", new TableInfo.Column("visibleFor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("onrequest", new TableInfo.Column("onrequest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("apps", new TableInfo.Column("apps", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("enabled", new TableInfo.Column("enabled", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategory = new TableInfo("Category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(db, "Category");
        if (! _infoCategory.equals(_existingCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "Category(com.telleria.circlehome.model.Category).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        final HashMap<String, TableInfo.Column> _columnsFocusTimeFilters = new HashMap<String, TableInfo.Column>(4);
        _columnsFocusTimeFilters.put("allowed", new TableInfo.Column("allowed", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusTimeFilters.put("blocked", new TableInfo.Column("blocked", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusTimeFilters.put("allowedURLs", new TableInfo.Column("allowedURLs", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusTimeFilters.put("blockedURLs", new TableInfo.Column("blockedURLs", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFocusTimeFilters = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFocusTimeFilters = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFocusTimeFilters = new TableInfo("FocusTimeFilters", _columnsFocusTimeFilters, _foreignKeysFocusTimeFilters, _indicesFocusTimeFilters);
        final TableInfo _existingFocusTimeFilters = TableInfo.read(db, "FocusTimeFilters");
        if (! _infoFocusTimeFilters.equals(_existingFocusTimeFilters)) {
          return new RoomOpenHelper.ValidationResult(false, "FocusTimeFilters(com.telleria.circlehome.focustime.model.FocusTimeFilters).\n"
                  + " Expected:\n" + _infoFocusTimeFilters + "\n"
                  + " Found:\n" + _existingFocusTimeFilters);
        }
        final HashMap<String, TableInfo.Column> _columnsFocusTime = new HashMap<String, TableInfo.Column>(9);
        _columnsFocusTime.put("days", new TableInfo.Column("days", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusTime.put("end", new TableInfo.Column("end", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusTime.put("filters", new TableInfo.Column("filters", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id at position 1 and pid at position 2 follow the order in PRIMARY KEY(`id`, `pid`).
        // Swapping the positions would fail validation.
        _columnsFocusTime.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusTime.put("pid", new TableInfo.Column("pid", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusTime.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusTime.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusTime.put("start", new TableInfo.Column("start", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFocusTime.put("applyFilters", new TableInfo.Column("applyFilters", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFocusTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFocusTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFocusTime = new TableInfo("FocusTime", _columnsFocusTime, _foreignKeysFocusTime, _indicesFocusTime);
        final TableInfo _existingFocusTime = TableInfo.read(db, "FocusTime");
        if (! _infoFocusTime.equals(_existingFocusTime)) {
          return new RoomOpenHelper.ValidationResult(false, "FocusTime(com.telleria.circlehome.focustime.model.FocusTime).\n"
                  + " Expected:\n" + _infoFocusTime + "\n"
                  + " Found:\n" + _existingFocusTime);
        }
        final HashMap<String, TableInfo.Column> _columnsBedTime = new HashMap<String, TableInfo.Column>(7);
        _columnsBedTime.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBedTime.put("pid", new TableInfo.Column("pid", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBedTime.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBedTime.put("start", new TableInfo.Column("start", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBedTime.put("end", new TableInfo.Column("end", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBedTime.put("days", new TableInfo.Column("days", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBedTime.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBedTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBedTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBedTime = new TableInfo("BedTime", _columnsBedTime, _foreignKeysBedTime, _indicesBedTime);
        final TableInfo _existingBedTime = TableInfo.read(db, "BedTime");
        if (! _infoBedTime.equals(_existingBedTime)) {
          return new RoomOpenHelper.ValidationResult(false, "BedTime(com.telleria.circlehome.model.BedTime).\n"
                  + " Expected:\n" + _infoBedTime + "\n"
                  + " Found:\n" + _existingBedTime);
        }
        final HashMap<String, TableInfo.Column> _columnsProfileBadgeItem = new HashMap<String, TableInfo.Column>(2);
        _columnsProfileBadgeItem.put("badges", new TableInfo.Column("badges", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfileBadgeItem.put("pid", new TableInfo.Column("pid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfileBadgeItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfileBadgeItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfileBadgeItem = new TableInfo("ProfileBadgeItem", _columnsProfileBadgeItem, _foreignKeysProfileBadgeItem, _indicesProfileBadgeItem);
        final TableInfo _existingProfileBadgeItem = TableInfo.read(db, "ProfileBadgeItem");
        if (! _infoProfileBadgeItem.equals(_existingProfileBadgeItem)) {
          return new RoomOpenHelper.ValidationResult(false, "ProfileBadgeItem(com.telleria.circlehome.model.ProfileBadgeItem).\n"
                  + " Expected:\n" + _infoProfileBadgeItem + "\n"
                  + " Found:\n" + _existingProfileBadgeItem);
        }
        final HashMap<String, TableInfo.Column> _columnsPbHistoryTable = new HashMap<String, TableInfo.Column>(6);
        _columnsPbHistoryTable.put("device_mac", new TableInfo.Column("device_mac", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPbHistoryTable.put("test_context", new TableInfo.Column("test_context", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPbHistoryTable.put("platform_name", new TableInfo.Column("platform_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPbHistoryTable.put("log_type", new TableInfo.Column("log_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPbHistoryTable.put("start_time_ms", new TableInfo.Column("start_time_ms", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPbHistoryTable.put("duration_min", new TableInfo.Column("duration_min", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPbHistoryTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPbHistoryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPbHistoryTable = new TableInfo("pb_history_table", _columnsPbHistoryTable, _foreignKeysPbHistoryTable, _indicesPbHistoryTable);
        final TableInfo _existingPbHistoryTable = TableInfo.read(db, "pb_history_table");
        if (! _infoPbHistoryTable.equals(_existingPbHistoryTable)) {
          return new RoomOpenHelper.ValidationResult(false, "pb_history_table(com.telleria.circlehome.platformbuilder.model.PBDataCapture).\n"
                  + " Expected:\n" + _infoPbHistoryTable + "\n"
                  + " Found:\n" + _existingPbHistoryTable);
        }
        // Reached only when all seven tables match their expected structures.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8beecee3efb8d7ad6e7fd8f822200a66", "52dc9ffcc7ce3cdbf7a890bb722b376a");
    // The helper configuration takes Room's context and database name and uses the RoomOpenHelper
    // above as its callback. That way create, open and migrate events from the helper reach the
    // delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory from Room's configuration decides which SupportSQLiteOpenHelper implementation
    // is created.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so the spec map is not read and an empty list is returned.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The returned set is empty, so the builder does not have to be given any AutoMigrationSpec
    // instances.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keys are the DAO interface types declared by the getters. Each value comes from the matching
    // implementation's static getRequiredConverters, which Room uses to check that the converters
    // those DAOs need were supplied when the database was built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ProfileDao.class, ProfileDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CategoryDao.class, CategoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FocusTimeRepository2.class, FocusTimeDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BedTimeDao.class, BedTimeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProfileBadgeDao.class, ProfileBadgeDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CaptureDataSource.class, PbHistoryDao.getRequiredConverters());
    return _typeConvertersMap;
  }
}
