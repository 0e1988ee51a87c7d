/*
 * Battery exemption choices allow, deny or skip, each with a label from getSetting.
 */
package com.telleria.circlehome

enum class BatteryExemptionSetting(private val setting: String) {
    ALLOW("Allow"),
    DENY("Deny"),
    SKIP("Skip");

    fun getSetting(): String {
        return setting
    }
}
