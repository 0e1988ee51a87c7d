/*
 * Day, week or month usage periods, each labelled through getType.
 */
package com.telleria.circlehome

enum class UsageType(private val type: String) {
    DAY("Day"),
    WEEK("Week"),
    MONTH("Month");

    fun getType(): String {
        return type
    }
}
