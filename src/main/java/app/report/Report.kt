package app.report

import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.AppLog

import com.squareup.moshi.JsonClass
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Contains data from the response of the web history report response.
 *
 * @var type String
 * @var start String
 * @var subtype String
 * @var withCategory String
 * @var data Map<String, Map<String, List<DeviceEntry>>> relevant json response data
 */
@JsonClass(generateAdapter = false)
data class Report(
    val type: String,
    val start: String,
    val withCategory: String,
    val subtype: String,
    val data: Map<String, Map<String, List<DeviceEntry>>>
) {
    /**
     * Declared in the body, so it takes no part in the data class equals, hashCode or toString.
     */
    val logTag = Report::class.java.canonicalName

    /**
     * Transform the report response data to a map keyed by the start of each report day, in milliseconds.
     */
    fun buildHistoryMap(): Map<Long, List<LogSiteInfo>> {
        val historyMap = mutableMapOf<Long, List<LogSiteInfo>>()

        // get history start month and day from the start parameter.
        AppLog.logError(logTag, "makeHistoryMap start date: " + start)
        // start is expected as "MM-DD..."; for example "03-15" gives month 2 (zero-based March)
        // and day 15. A missing part or non-digits throws.
        val startSplit = start.split("-")
        val histStartMonth = startSplit.get(0).toInt() - 1 // yes, -1 because 0 index is January. This is correct.
        val histStartDay = startSplit.get(1).toInt()
        AppLog.logDebug(logTag, "makeHistoryMap history start month: " + histStartMonth + ", startDay: " + histStartDay)
        data.keys.forEach { dayKey ->
            val day = data[dayKey]!!
            if (day.isNullOrEmpty()){
                return@forEach
            }
            // dayKey counts days back; a non-numeric key throws NumberFormatException.
            val dayIndex = dayKey.toInt()

            // key calendar: the report day with hours, minutes, seconds and milliseconds dropped.
            val calendar = Calendar.getInstance()
            // The key is measured from today, not from start; dayIndex 2 gives local midnight two
            // days ago.
            calendar.add(Calendar.DAY_OF_YEAR, -dayIndex)
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            AppLog.logDebug(logTag, "dayIndex: " + dayIndex + " calendar.day of year: " + calendar.get(Calendar.DAY_OF_YEAR))
            val historyMapKey = calendar.timeInMillis

            // collect tracked visits for each time of day, each device's visits sorted by category.
            val unsorted = mutableListOf<LogSiteInfo>()
            val times = day.keys.toList()
            for (timeKey in times){
                // timeKey is read as "HH:MM"; "14:05" gives hour 14, minute 5. Keys shorter than
                // five characters throw.
                val hrIndex = timeKey.substring(0,2).toInt()
                val minIndex = timeKey.substring(3,5).toInt()
                // One Calendar per time key is shared by every visit at that time. Year, seconds
                // and milliseconds come from the current instant.
                val calendar = GregorianCalendar()

                calendar.set(Calendar.HOUR_OF_DAY, hrIndex)
                calendar.set(Calendar.MINUTE, minIndex)
                calendar.set(Calendar.DAY_OF_MONTH, histStartDay)
                calendar.set(Calendar.MONTH, histStartMonth)
                // Subtracting after the start date is set lets add roll across month and year
                // ends; for example 03-01 with dayIndex 1 becomes the last day of February.
                calendar.add(Calendar.DAY_OF_YEAR, -dayIndex)

                val trackVisit = day[timeKey]!!
                val trackVisitList = mutableListOf<LogSiteInfo>()
                for (dViz in trackVisit){
                    val vizHosts = dViz.sites
                    // Sorting happens per device, so devices stay in report order and only each
                    // device's own visits are reordered.
                    trackVisitList.clear()
                    for (host in vizHosts.keys){
                        // Only the first category is used; an empty list throws.
                        val categoryId = vizHosts[host]!![0]
                        val catIndex = categoryId.toInt() // catid
                        val siteInfo = LogSiteInfo(dViz.uid, host, calendar, -1, catIndex)
                        siteInfo.historyMapKey = historyMapKey
                        trackVisitList.add(siteInfo)
                    }
                    unsorted.addAll(trackVisitList.sortedWith(LogSiteComparator()))
                }
            }

            // Days with no entries get no key at all.
            historyMap.put(historyMapKey, unsorted)
        }

        return historyMap
    }

    /**
     * Orders site visits by whether their category is in range B.
     */
    class LogSiteComparator() : Comparator<LogSiteInfo> {
        /**
         * sortedWith is stable, so visits on the same side of range B keep their map order.
         */
        override fun compare(x: LogSiteInfo, y: LogSiteInfo): Int {
            val posX = !UiHelper.isInRangeB(x.categoryId)
            val posY = !UiHelper.isInRangeB(y.categoryId)
            return posX.compareTo(posY)
        }
    }
}
