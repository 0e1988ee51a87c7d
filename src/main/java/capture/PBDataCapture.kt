/*
 * Holds one capture's device, context, platform, log type, start time and duration, and derives an
 * end time, a readable summary and a file name from them. Equality and hashing cover all six
 * fields.
 */
package capture

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class PBDataCapture(
    val deviceMac: String,
    var testContext: String,
    val platformName: String,
    val logType: String,
    val startTimeMs: Long,
    val durationMins: Int
) {
    fun getEndTimeMs() : Long {
        // Adds the duration in milliseconds, so a 30-minute capture starting at 1,000 ms ends at
        // 1,801,000 ms.
        return startTimeMs + durationMins * 60 * 1000
    }

    fun describe() : String {
        val date = Date(startTimeMs)
        // Both formats use the device's default time zone, so the same capture can read
        // differently across zones; a local time of 14:05 prints as 2:05PM.
        val formatTime = SimpleDateFormat("h:mmaa", Locale.US)
        formatTime.timeZone = TimeZone.getDefault()
        val formatDate = SimpleDateFormat("MM/dd/yy", Locale.US)
        formatDate.timeZone = TimeZone.getDefault()
        val time = formatTime.format(date)
        val day = formatDate.format(date)
        // A duration of zero marks a canceled capture.
        return if (durationMins == 0) {
            "Canceled at $time on $day"
        } else {
            "Captured at $time on $day"
        }
    }

    fun toFileName() : String {
        // Joins the three fields with underscores, turns spaces into underscores and lowercases
        // the result, so "Smoke Test", "Android" and "BLE" give smoke_test_android_ble.
        return "${testContext}_${platformName}_${logType}".replace(" ", "_").toLowerCase(Locale.US)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PBDataCapture) return false
        if (deviceMac != other.deviceMac) return false
        if (testContext != other.testContext) return false
        if (platformName != other.platformName) return false
        if (logType != other.logType) return false
        if (startTimeMs != other.startTimeMs) return false
        if (durationMins != other.durationMins) return false
        return true
    }

    override fun hashCode(): Int {
        var result = deviceMac.hashCode()
        result = 31 * result + testContext.hashCode()
        result = 31 * result + platformName.hashCode()
        result = 31 * result + logType.hashCode()
        result = 31 * result + startTimeMs.hashCode()
        // Hashes the same fields that equals compares, so equal captures share a hash.
        result = 31 * result + durationMins
        return result
    }

    override fun toString(): String {
        return "PBDataCapture(deviceMac=$deviceMac, testContext=$testContext, platformName=$platformName, logType=$logType, startTimeMs=$startTimeMs, durationMins=$durationMins)"
    }
}
