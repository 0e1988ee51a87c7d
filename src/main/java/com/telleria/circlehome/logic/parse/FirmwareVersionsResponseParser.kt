/*
 * Parses a whitespace-separated key/value firmware version response into FirmwareVersionsInfo;
 * null input and absent keys become empty strings.
 */
package com.telleria.circlehome.logic.parse

import app.firmware.FirmwareVersionsInfo
import com.telleria.circlehome.utils.AppLog

object FirmwareVersionsResponseParser {
    private val TAG: String? = FirmwareVersionsResponseParser::class.java.canonicalName
    fun parseFirmwareVersions(response: String?): FirmwareVersionsInfo {

        if (response == null) {
            return FirmwareVersionsInfo("", "", "", "")
        }

        // Splitting on runs of whitespace and then dropping trailing empty tokens turns
        // "updater_ver 1.2 firmware_ver 3.4 " into four tokens, which form two pairs.
        val tokens = response.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }
        // Consecutive tokens form key/value pairs; an unpaired trailing token is ignored
        val map: Map<String, String> = tokens.windowed(2, 2, false) { (key, value) -> key to value }
            .toMap()
        AppLog.logDebug(
            TAG,
            "parseFirmwareVersions response=$response, tokens=$tokens, size=${tokens.size}, map=$map"
        )
        // orEmpty maps missing keys to empty strings; when a key repeats, toMap keeps its last
        // value.
        return FirmwareVersionsInfo(
            map["updater_ver"].orEmpty(),
            map["firmware_ver"].orEmpty(),
            map["database_ver"].orEmpty(),
            map["priority"].orEmpty()
        )
    }
}
