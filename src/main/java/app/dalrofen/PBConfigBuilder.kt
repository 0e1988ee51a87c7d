package app.dalrofen

import android.annotation.SuppressLint
import app.report.LogSiteInfo
import com.telleria.circlehome.platformbuilder.model.PBConfig
import com.telleria.circlehome.utils.AppLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Object responsible for constructing proper PBConfig objects used for communication with
 * PlatformBuilder server
 */
object PBConfigBuilder {
    private val TAG: String? = PBConfigBuilder::class.java.canonicalName

    /**
     * Seconds are written as a literal 00 and the zone is fixed to UTC, so every timestamp is cut
     * down to its UTC minute.
     */
    @SuppressLint("SimpleDateFormat")
    private val UTC_MINUTE_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00'Z'").apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Given PlatformBuilder platform name, logType, and an unsorted list of LogSiteInfo objects,
     * partition the data into blocks separated by gaps of more than 60 seconds.
     * Return the List of PBConfig objects
     *
     * @return List of PBConfig objects for use with PB server communication
     */
    @JvmStatic
    fun createPBConfigs(
        platformName: String,
        logType: String,
        testContext: String?,
        logEntries: List<LogSiteInfo>
    ): List<PBConfig> {
        val pbConfigs: MutableList<PBConfig> = ArrayList<PBConfig>()

        // sort time chronologically, oldest time first
        val sorted = logEntries.sortedWith { o1, o2 ->
            compareValues(
                o1.timeStamp,
                o2.timeStamp
            )
        }

        // partition the entries based upon uid
        val uidPartitions = sorted.groupBy { it.uid }

        // for each uid, parse their data up into 60 second increments
        for (uid in uidPartitions.keys) {
            // Entries without a uid produce no config.
            if (uid == null) {
                continue
            }
            // worst case we have n PB packets for n data
            val uidPartition = uidPartitions[uid]!!
            var lastMillis: Long = 0

            var cachedStartTime: Long = uidPartition[0].timeStamp.timeInMillis

            for ((idx, entry) in uidPartition.withIndex()) {
                val millis = entry.timeStamp.timeInMillis
                // The first entry has no predecessor, so its delta is 0 and it never closes a
                // block.
                val delta = if (lastMillis > 0) {
                    val d = millis - lastMillis
                    d
                } else {
                    0L
                }

                // A gap of more than 60000 ms closes the open block at the previous entry. For
                // example, entries at 0 s, 30 s and 100 s give two blocks, 0–30 s and 100–100 s. A
                // gap of exactly 60 s stays in the same block.
                if (delta > (1000 * 60)) {
                    // we have a new minute, so add the current PB block to the list
                    pbConfigs.add(
                        PBConfig(
                            uid,
                            platformName,
                            logType,
                            testContext,
                            UTC_MINUTE_FORMAT.format(Date(cachedStartTime)),
                            UTC_MINUTE_FORMAT.format(Date(lastMillis))
                        )
                    )
                    // new start time has arrived
                    cachedStartTime = millis
                }
                // the last entry closes the current block
                if (idx == uidPartition.lastIndex) {
                    pbConfigs.add(
                        PBConfig(
                            uid,
                            platformName,
                            logType,
                            testContext,
                            UTC_MINUTE_FORMAT.format(Date(cachedStartTime)),
                            UTC_MINUTE_FORMAT.format(Date(millis))
                        )
                    )
                }

                lastMillis = millis
            }
        }

        AppLog.logError(TAG, "createPBConfigs: size: " + pbConfigs.size + ", pbConfigs: " + pbConfigs)
        return pbConfigs
    }

    /**
     * This returns the shared instance itself, so changing it also changes the configs built
     * above.
     */
    val utcMinuteFormat: SimpleDateFormat
        /**
         * Format used to send PB time logs.
         *
         * @return simple date format matching the major specifications for PB structure.
         */
        get() {
            return UTC_MINUTE_FORMAT
        }
}
