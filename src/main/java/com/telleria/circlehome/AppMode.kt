/*
 * Parent and kid app modes, each with a display string from getMode.
 */
package com.telleria.circlehome

enum class AppMode(private val mode: String) {
    PARENT("Parent"),
    KID("Kid");

    fun getMode(): String {
        return mode
    }
}
