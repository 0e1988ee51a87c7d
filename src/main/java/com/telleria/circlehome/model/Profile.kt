/*
 * Holds a profile's settings as read by Moshi, with getters over private fields, map views that
 * turn the switch lists into key-to-state maps, and setters that rebuild those lists from maps.
 * The companion ties the model to storage. It builds a ProfileRepository over the database's
 * profile DAO and deletes a profile's rows from the profile, bed time and focus time stores in the
 * background. It also keeps the current pid and name in CircleMediaDatabase under two fixed keys.
 */
package com.telleria.circlehome.model

import android.app.Application
import android.content.Context
import com.telleria.circlehome.db.CircleDatabase
import com.telleria.circlehome.focustime.repositories.FocusTimeRepository
import com.telleria.circlehome.repositories.BedTimeRepository
import com.telleria.circlehome.repositories.ProfileRepository
import com.telleria.circlehome.ui.CircleHomeApplication
import com.telleria.circlehome.ui.UiHelper
import com.squareup.moshi.JsonClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@JsonClass(generateAdapter = true)
class Profile(
    private var ageCategory: String,
    private var categorySwitches: List<CategorySwitch>?,
    private var customSwitches: List<CustomSwitch>?,
    private var extensions: Extensions?,
    private var flexOffTimes: List<FlexOffTime>?,
    private var mode: String,
    private var name: String,
    private val pid: String,
    private var platformSwitches: List<PlatformSwitch>?,
    private var relatedDevices: List<RelatedDevice>?,
    private var role: String?,
    private var timeLimits: List<TimeLimit>?,
    private var toggles: Toggles?,
    private var weekend: String
) {
    fun getAgeCategory(): String {
        return ageCategory
    }

    /**
     * Keeps only the switches whose numeric category UiHelper.isBlockedCategory rejects, keyed by
     * the category string; with getBlockedCategoryMap, every switch lands in exactly one of the
     * two maps. A category that is not an integer string throws NumberFormatException, and a
     * repeated category keeps its last state.
     */
    fun getAllowedCategoryMap(): Map<String, String>? {
        return getCategorySwitches()
            ?.filter { !UiHelper.isBlockedCategory(it.category.toInt()) }
            ?.associate { it.category to it.state }
    }

    fun getCategorySwitches(): List<CategorySwitch>? {
        return categorySwitches
    }

    /**
     * Null when no custom switches are set; a site listed twice keeps its last toggle.
     */
    fun getCustomSwitchMap(): Map<String, String>? {
        return getCustomSwitches()?.associate { it.site to it.toggle }
    }

    fun getCustomSwitches(): List<CustomSwitch>? {
        return customSwitches
    }

    fun getExtensions(): Extensions? {
        return extensions
    }

    fun getFlexOffTimes(): List<FlexOffTime>? {
        return flexOffTimes
    }

    fun getMode(): String {
        return mode
    }

    fun getName(): String {
        return name
    }

    fun getPid(): String {
        return pid
    }

    /**
     * Null when platformSwitches is null; a repeated platform keeps the state of its last entry.
     */
    fun getPlatformSwitchMap(): Map<String, String>? {
        return getPlatformSwitches()?.associate { it.platform to it.state }
    }

    fun getPlatformSwitches(): List<PlatformSwitch>? {
        return platformSwitches
    }

    /**
     * Same filter as getAllowedCategoryMap with the predicate inverted, so the same
     * NumberFormatException and last-duplicate-wins rules apply.
     */
    fun getBlockedCategoryMap(): Map<String, String>? {
        return getCategorySwitches()
            ?.filter { UiHelper.isBlockedCategory(it.category.toInt()) }
            ?.associate { it.category to it.state }
    }

    fun getRelatedDevices(): List<RelatedDevice>? {
        return relatedDevices
    }

    fun getRole(): String? {
        return role
    }

    fun getTimeLimits(): List<TimeLimit>? {
        return timeLimits
    }

    fun getToggles(): Toggles? {
        return toggles
    }

    fun getWeekend(): String {
        return weekend
    }

    /**
     * Replaces the whole list with one CategorySwitch per entry, in the map's iteration order.
     * Because equals compares lists in order, the same pairs in a different order make the profile
     * unequal.
     */
    fun setCategorySwitches(category: Map<String, String>) {
        this.categorySwitches = category.entries.map { CategorySwitch(it.key, it.value) }
    }

    fun setCustomSwitches(customSitesMap: Map<String, String>) {
        this.customSwitches = customSitesMap.entries.map { CustomSwitch(it.key, it.value) }
    }

    fun setPlatformSwitches(platformStateMap: Map<String, String>) {
        this.platformSwitches = platformStateMap.entries.map { PlatformSwitch(it.key, it.value) }
    }

    /**
     * Two profiles are equal only when all fourteen constructor fields match, including the order
     * of every list.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Profile) return false

        return this.ageCategory == other.ageCategory &&
                this.categorySwitches == other.categorySwitches &&
                this.customSwitches == other.customSwitches &&
                this.extensions == other.extensions &&
                this.flexOffTimes == other.flexOffTimes &&
                this.mode == other.mode &&
                this.name == other.name &&
                this.pid == other.pid &&
                this.platformSwitches == other.platformSwitches &&
                this.relatedDevices == other.relatedDevices &&
                this.role == other.role &&
                this.timeLimits == other.timeLimits &&
                this.toggles == other.toggles &&
                this.weekend == other.weekend
    }

    /**
     * Folds the same fields as equals with the 31 multiplier, and a null field contributes 0. For
     * example, ageCategory "a" gives 97, and a null categorySwitches then makes it 31*97+0 = 3007.
     */
    override fun hashCode(): Int {
        var result = ageCategory.hashCode()
        result = 31 * result + categorySwitches.hashCode()
        result = 31 * result + customSwitches.hashCode()
        result = 31 * result + extensions.hashCode()
        result = 31 * result + flexOffTimes.hashCode()
        result = 31 * result + mode.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + pid.hashCode()
        result = 31 * result + platformSwitches.hashCode()
        result = 31 * result + relatedDevices.hashCode()
        result = 31 * result + role.hashCode()
        result = 31 * result + timeLimits.hashCode()
        result = 31 * result + toggles.hashCode()
        result = 31 * result + weekend.hashCode()
        return result
    }

    override fun toString(): String {
        return "Profile(ageCategory=$ageCategory, categorySwitches=$categorySwitches, customSwitches=$customSwitches, extensions=$extensions, flexOffTimes=$flexOffTimes, mode=$mode, name=$name, pid=$pid, platformSwitches=$platformSwitches, relatedDevices=$relatedDevices, role=$role, timeLimits=$timeLimits, toggles=$toggles, weekend=$weekend)"
    }

    companion object {
        @JvmStatic
        fun getProfileRepository(app: Application): ProfileRepository {
            // getDatabase may return null, and the repository then receives a null DAO instead of
            // failing here.
            val db = CircleDatabase.getDatabase(app.applicationContext)
            return ProfileRepository(app, db?.getProfileDao())
        }

        @JvmStatic
        fun handleProfileDeleted(ctx: Context, pid: String): Job = GlobalScope.launch(Dispatchers.IO) {
            val app = ctx.applicationContext as CircleHomeApplication
            val database = CircleDatabase.getDatabase(app) ?: return@launch
            // The profile row is removed first. Bed time and focus time are keyed by the pid as an
            // Int, so a non-numeric pid throws at toInt after the profile is gone, and those rows
            // stay.
            ProfileRepository(app, database.getProfileDao()).deleteProfile(pid)
            BedTimeRepository(app, database.getBedTimeDao()).deleteBedTime(pid.toInt())
            FocusTimeRepository(app, database.getScheduleDao(), null).removeFocusTime(pid.toInt())
        }

        fun getCurrentPid(ctx: Context): String? {
            // Null when no current profile has been saved, or after clearCurrentProfile.
            return CircleMediaDatabase.get(ctx).getValue(CURRENT_PID)
        }

        fun getCurrentProfileName(ctx: Context): String? {
            return CircleMediaDatabase.get(ctx).getValue(CURRENT_PROFILE_NAME)
        }

        private const val CURRENT_PROFILE_NAME = "currentProfileName"
        private const val CURRENT_PID = "currentPid"

        @JvmStatic
        fun clearCurrentProfile(ctx: Context) {
            CircleMediaDatabase.get(ctx).run {
                deleteValue(CURRENT_PROFILE_NAME)
                deleteValue(CURRENT_PID)
            }
        }

        @JvmStatic
        fun saveCurrentProfile(ctx: Context, circleProfile: CircleProfile) {
            CircleMediaDatabase.get(ctx).run {
                storeValue(CURRENT_PROFILE_NAME, circleProfile.name)
                storeValue(CURRENT_PID, circleProfile.pid)
            }
        }

        @JvmStatic
        fun renameProfile(pid: String, newName: String, app: Application) {
            getProfileRepository(app).updateProfileName(pid, newName)
        }
    }
}
