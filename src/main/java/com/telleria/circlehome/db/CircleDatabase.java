package com.telleria.circlehome.db;

import android.content.Context;
import android.os.Looper;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.focustime.FocusTimeRepository2;
import capture.CaptureDataSource;

/**
 * The app's Room database: profiles, categories, focus times, bed times, profile badges and the
 * platform-builder capture history. CircleDatabase_Impl is its generated implementation, which
 * Room's builder finds by name. One instance serves the whole process.
 */
public abstract class CircleDatabase extends RoomDatabase {

  private static final String DATABASE_NAME = "circle_database";

  private static volatile CircleDatabase instance;

  public abstract ProfileDao getProfileDao();

  public abstract CategoryDao getCategoryDao();

  public abstract FocusTimeRepository2 getScheduleDao();

  public abstract CaptureDataSource getRuleDao();

  public abstract ProfileBadgeDao getProfileBadgeDao();

  public abstract BedTimeDao getBedTimeDao();

  /**
   * Builds the database on first use, from the application context. The tables are a cache of
   * the server's data, so a schema change drops and recreates them instead of migrating.
   */
  public static CircleDatabase getDatabase(Context ctx) {
    CircleDatabase db = instance;
    if (db == null) {
      synchronized (CircleDatabase.class) {
        db = instance;
        if (db == null) {
          db = Room.databaseBuilder(ctx.getApplicationContext(), CircleDatabase.class, DATABASE_NAME)
              .fallbackToDestructiveMigration()
              .build();
          instance = db;
        }
      }
    }
    return db;
  }

  public static CircleDatabase getInstance(Context ctx) {
    return getDatabase(ctx);
  }

  /**
   * Empties every table. Room refuses this on the main thread, so from there it runs on the
   * database's query executor.
   */
  public static void clearAllTables(Context ctx) {
    final CircleDatabase db = getDatabase(ctx);
    if (Looper.myLooper() == Looper.getMainLooper()) {
      db.getQueryExecutor().execute(() -> db.clearAllTables());
    } else {
      db.clearAllTables();
    }
  }
}
