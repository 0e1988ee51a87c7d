/*
 * Filtered or visited history kinds, each labelled through getType.
 */
package com.telleria.circlehome

enum class HistoryType(private val type: String) {
    FILTERED("Filtered"),
    VISITED("Visited");

    fun getType(): String {
        return type
    }
}
