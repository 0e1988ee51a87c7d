/*
 * When a user-background broadcast arrives, tells GoServiceHelper the user changed, at most once
 * per 24 hours, using a timestamp kept in CircleMediaDatabase.
 */
package com.telleria.circlehome.logic

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circlego.logic.GoServiceHelper

class UserBackgroundReceiver : BroadcastReceiver() {
	private val TAG = UserBackgroundReceiver::class.java.canonicalName

	override fun onReceive(context: Context, intent: Intent) {
		val action = intent.action
		AppLog.logDebug(TAG, "onReceive: $action")

		if (Intent.ACTION_USER_BACKGROUND == action) {
			val db = CircleMediaDatabase.get(context)
			// Defaults to 0 when nothing is stored, so the first report always goes out.
			val lastSwitchUserReport = db.getLong("lastswitchuserreport", 0L)

			// Report not more than once per day.
			val delta = System.currentTimeMillis() - lastSwitchUserReport
			// 86,400,000 ms is 24 hours; for example, a report 23 hours ago gives a delta of
			// 82,800,000 and is skipped. The new timestamp is saved before notifying.
			if (delta >= 86400000L) {
				db.storeValue("lastswitchuserreport", System.currentTimeMillis().toString())
				GoServiceHelper.notifyUserChanged(context)
			} else {
				AppLog.logDebug(TAG, "Switch user: Report not sent: $delta")
			}
		}
	}
}
