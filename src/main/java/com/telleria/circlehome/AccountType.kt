/*
 * Lists account kinds, each paired with a display string returned by getType.
 */
package com.telleria.circlehome

enum class AccountType(private val type: String) {
    APP_ONLY("App Only"),
    BUNDLED("Bundled"),
    BUNDLED_RENEWAL("Bundled Renewal"),
    UNKNOWN("Unknown");

    fun getType(): String {
        return type
    }
}
