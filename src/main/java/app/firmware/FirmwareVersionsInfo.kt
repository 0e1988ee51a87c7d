/*
 * Holds updater, firmware and database version strings, plus a private priority string.
 */
package app.firmware

data class FirmwareVersionsInfo(
    val updaterVersion: String,
    val firmwareVersion: String,
    val databaseVersion: String,
    private val priority: String
)
