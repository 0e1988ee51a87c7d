/*
 * Weekday or weekend, each with a label returned by getType.
 */
package com.telleria.circlehome

enum class DayType(private val type: String) {
    WEEKDAY("Weekday"),
    WEEKEND("Weekend");

    fun getType(): String {
        return type
    }
}
