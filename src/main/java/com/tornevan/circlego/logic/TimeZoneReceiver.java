package com.tornevan.circlego.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.database.CircleDatabase2;
import app.storage.SecureStore;

import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circlego.net.TimeZoneSync;

import logging.Logger;

/**
 * Resyncs the time zone on TIMEZONE_CHANGED, at most once per 24 hours, and only with a valid Go
 * token.
 */
public class TimeZoneReceiver extends BroadcastReceiver {
  private static final String TAG = TimeZoneReceiver.class.getCanonicalName();

  public TimeZoneReceiver() {
  }

  @Override
  public void onReceive(final Context context, Intent intent) {
    Logger.logDebug(TAG, "onReceive: Action: " + intent.getAction());
    if ("android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction()) && CircleUtils.hasValidGoToken(context)) {
      SecureStore db = CircleDatabase2.getDatabase(context);
      long now = System.currentTimeMillis();
      long lastUpdateTime = db.getLong("lastTimeZoneUpdateTime", 0L);
      long interval = now - lastUpdateTime;
      // 86,400,000 ms is 24 h. A missing timestamp reads as 0, so the first change always syncs. A
      // skipped change stores nothing and does not restart the window.
      if (interval < 86400000L) {
        Logger.logDebug(TAG, "Time zone changed less than 24 hours ago: " + interval);
        return;
      }

      TimeZoneSync.syncTimeZone(context);
      db.storeValue("lastTimeZoneUpdateTime", String.valueOf(now));
    }

  }
}
