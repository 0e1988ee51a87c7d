/*
 * Success or failure outcome, each with a label returned by getType.
 */
package com.telleria.circlehome

enum class ResultType(private val type: String) {
    SUCCESS("Success"),
    FAILURE("Failure");

    fun getType(): String {
        return type
    }
}
