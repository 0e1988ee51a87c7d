package app.report

import com.squareup.moshi.JsonClass

/**
 * Holds relevant data for each individual visit entry per device.
 *
 * @var uid String device id
 * @var sites Map<String, List<String>> list of sites and their categories visited on a device
 */
@JsonClass(generateAdapter = false)
data class DeviceEntry(
    val uid: String,
    val sites: Map<String, List<String>>
    ) {
}
