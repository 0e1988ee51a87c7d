/*
 * Pairs a profile id with its bed times; bedtimesWithPid writes that pid into each BedTime in
 * place.
 */
package com.telleria.circlehome.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BedTimeQueryItem(
    val pid: Int,
    val bedtimes: List<BedTime>,
) {
    /**
     * Each read mutates the existing BedTime objects and returns those same instances, so bedtimes
     * also carries the pid afterwards.
     */
    val bedtimesWithPid: List<BedTime>
        get() = bedtimes.map { it.pid = pid; it }
}
