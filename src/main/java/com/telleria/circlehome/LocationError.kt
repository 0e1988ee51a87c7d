/*
 * Location failure reasons, three disabled settings and a timeout, each with a message returned by
 * getError.
 */
package com.telleria.circlehome

enum class LocationError(private val error: String) {
    PERMISSIONS_DISABLED("Location permission disabled"),
    PRECISE_LOCATION_DISABLED("Location precise location disabled"),
    SERVICES_DISABLED("Location services disabled"),
    TIMEOUT("Timeout");

    fun getError(): String {
        return error
    }
}
