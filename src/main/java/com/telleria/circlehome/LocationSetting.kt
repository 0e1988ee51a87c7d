/*
 * Location permission choices, each mapped to the label text returned by getSetting.
 */
package com.telleria.circlehome

enum class LocationSetting(private val setting: String) {
    ALWAYS_ALLOW("Always allow"),
    PARTIALLY_ALLOW("Allow only while using the app"),
    DENY("Deny");

    fun getSetting(): String {
        return setting
    }
}
