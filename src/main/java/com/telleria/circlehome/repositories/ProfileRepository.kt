package com.telleria.circlehome.repositories

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.CircleApi
import com.telleria.circlehome.Constants
import com.telleria.circlehome.db.CircleDatabase
import com.telleria.circlehome.db.ProfileBadgeDao
import com.telleria.circlehome.db.ProfileDao
import com.telleria.circlehome.filter.model.FilterLevel
import com.telleria.circlehome.logic.CircleResponseParser2
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CategorySwitch
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.model.CustomSwitch
import com.telleria.circlehome.model.PlatformSwitch
import com.telleria.circlehome.model.Profile
import com.telleria.circlehome.model.ProfileBadgeItem
import com.telleria.circlehome.net.VccClient
import com.telleria.circlehome.net.utils.DefaultNetworkResource
import com.telleria.circlehome.net.utils.NetworkBoundResource
import com.telleria.circlehome.net.utils.NetworkBoundResourceWrapper
import com.telleria.circlehome.net.utils.Resource
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.net.utils.Status
import com.telleria.circlehome.utils.AppLog
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Response

/**
 * Profiles of the account: the stored rows (Room, through [profileDao]) and the server calls that
 * change them. The instance methods work on the current profile, the one the screens edit
 * (Profile.getCurrentPid).
 */
open class ProfileRepository(
    private val mApp: Application,
    private val profileDao: ProfileDao?
) {

    /**
     * Changes the profile's time-limits toggle on the server ("On"/"Off") and, once that
     * succeeded, in the cached profile.
     */
    class TimeLimitsToggleCall(
        private val enabled: Boolean,
        private val repository: ProfileRepository,
        private val pid: String
    ) : DefaultNetworkResource<ResponseBody, Void>() {

        override fun createCall(): Call<ResponseBody> {
            // The service takes the toggle as the strings "On" or "Off", not as a boolean.
            val value = if (enabled) "On" else "Off"
            return repository.adminService.updateTimeLimitsToggle(
                pid, value
            )
        }

        override suspend fun saveCallResult(item: Void?) {
            // The cached profile is set to the value that was sent; the result argument is not
            // read.
            repository.circleProfile.timeLimitsEnabled = enabled
        }
    }

    /**
     * One profile change on the server whose JSON reply must report success; [onSuccess] then
     * brings the stored data in line.
     */
    private class ProfileCommand(
        private val call: Call<ResponseBody>,
        private val onSuccess: suspend () -> Unit
    ) : NetworkBoundResource<ResponseBody, Boolean>() {

        override fun createCall(): Call<ResponseBody> = call

        override suspend fun loadFromDb(): Boolean? = null

        @Throws(IOException::class)
        override fun processResponse(response: Response<ResponseBody>): Boolean {
            val json = RetrofitUtils.parseResponseJson(response)
            if (!CircleResponseParser2.isSuccessOrCode(json, response.code())) {
                throw IOException(CircleResponseParser2.parseErrorMessage(json) ?: "Request complete, update failed")
            }
            return true
        }

        override suspend fun saveCallResult(item: Boolean?) {
            if (item == true) {
                onSuccess()
            }
        }
    }

    /** The server API, as the other repositories reach it. */
    val adminService: CircleApi
        get() = VccClient(mApp).createService() as CircleApi

    /** The profile being edited. */
    val circleProfile: CircleProfile
        get() = CircleProfile.getEditableInstance(mApp)

    fun getSafeContext(): Context = mApp.applicationContext

    /** The pid of the current profile, or null when none is selected. */
    fun getProfileUid(): String? = Profile.getCurrentPid(mApp)

    /** The name of the current profile, or null when none is selected. */
    fun getProfileName(): String? = Profile.getCurrentProfileName(mApp)

    /** The cached profile for the current pid, or null when none is selected. */
    fun readCurrentProfile(): CircleProfile? {
        val pid = getProfileUid() ?: return null
        return CacheMediator.getInstance().getCachedProfile(pid)
    }

    private suspend fun readStoredProfile(): Profile? {
        val pid = getProfileUid() ?: return null
        return profileDao?.getProfileById(pid)
    }

    suspend fun getProfilePlatformStateMap(): MutableMap<String, String> =
        readStoredProfile()?.getPlatformSwitchMap()?.toMutableMap() ?: mutableMapOf()

    /**
     * The category switches of the current profile, without the privacy and safety ones.
     */
    open suspend fun getProfileCategoryStateMap(): MutableMap<String, String> =
        readStoredProfile()?.getAllowedCategoryMap()?.toMutableMap() ?: mutableMapOf()

    /**
     * The privacy and safety switches (category ids 192 to 255) of the current profile.
     */
    suspend fun getProfilePrivacyAndSafetyMap(): MutableMap<String, String> =
        readStoredProfile()?.getBlockedCategoryMap()?.toMutableMap() ?: mutableMapOf()

    open suspend fun getProfileCustomSitesMap(): MutableMap<String, String> =
        readStoredProfile()?.getCustomSwitchMap()?.toMutableMap() ?: mutableMapOf()

    open suspend fun getProfileAgeCategory(): String? {
        return readStoredProfile()?.getAgeCategory()
    }

    /** The filter level named by the current profile's age category, or null. */
    suspend fun getCurrentProfileFilterLevel(): FilterLevel? {
        val ageCategory = getProfileAgeCategory() ?: return null
        return FilterLevel.values().firstOrNull { it.level.equals(ageCategory, ignoreCase = true) }
    }

    /**
     * Sends the profile's whole filter setup: the age category (the filter level), category
     * switches (categories and privacy and safety together), platform switches, then custom
     * sites, each replacing what the server held. After each step succeeds the stored profile and
     * the cached profile take the new values. The result is an error as soon as one step fails.
     */
    fun syncFilters(
        uid: String?,
        ageCategory: String,
        categories: Map<String, String>,
        apps: Map<String, String>,
        privacy: Map<String, String>,
        custom: Map<String, String>
    ): LiveData<Resource<Boolean>> {
        if (uid == null) {
            return MutableLiveData(Resource.error("No profile selected", false))
        }
        val api = adminService
        val allCategories = LinkedHashMap(categories).apply { putAll(privacy) }
        val wrapper = NetworkBoundResourceWrapper<ResponseBody, Boolean>()

        wrapper.addResource(ProfileCommand(api.updateAgeCategory(uid, ageCategory)) {
            profileDao?.updateAgeCategory(uid, ageCategory)
            CacheMediator.getInstance().getCachedProfile(uid)?.setAgeCategory(ageCategory)
        })

        wrapper.addResource(ProfileCommand(
            api.addCategorySwitch(uid, "true", allCategories.keys.joinToString(","), allCategories.values.joinToString(","))
        ) {
            profileDao?.updateCategorySwitches(uid, allCategories.map { CategorySwitch(it.key, it.value) })
            CacheMediator.getInstance().getCachedProfile(uid)?.setCategoryStateMap(HashMap(allCategories))
        })

        wrapper.addResource(ProfileCommand(
            api.addPlatformSwitch(uid, "true", apps.keys.joinToString(","), apps.values.joinToString(","))
        ) {
            profileDao?.updatePlatformSwitches(uid, apps.map { PlatformSwitch(it.key, it.value) })
            CacheMediator.getInstance().getCachedProfile(uid)?.setPlatformStateMap(HashMap(apps))
        })

        // The first site clears the stored list; the rest are added to it. With no sites, one
        // command only clears it.
        val sites = custom.entries.toList()
        if (sites.isEmpty()) {
            wrapper.addResource(ProfileCommand(api.addCustomSwitch(uid, "", "", "true")) {
                profileDao?.updateCustomSwitches(uid, emptyList())
            })
        }
        sites.forEachIndexed { index, site ->
            wrapper.addResource(ProfileCommand(
                api.addCustomSwitch(uid, site.key, site.value, if (index == 0) "true" else null)
            ) {
                if (index == sites.lastIndex) {
                    profileDao?.updateCustomSwitches(uid, sites.map { CustomSwitch(it.key, it.value) })
                }
            })
        }

        return wrapper.startExecution(NetworkBoundResourceWrapper.ExecutionType.SEQUENTIAL)
    }

    /**
     * Deletes, on the server and then here, the profile that was being added, when the parent
     * cancels the add.
     */
    fun deleteAddedUser(): LiveData<Resource<Boolean>> {
        AppLog.logDebug(TAG, "deleteAddedUser")
        val pid = circleProfile.pid?.takeIf { it.isNotEmpty() }
            ?: return MutableLiveData(Resource.error("No profile to delete", false))
        return ProfileCommand(adminService.deleteUser(pid)) {
            Profile.handleProfileDeleted(mApp, pid)
        }.asLiveData()
    }

    suspend fun deleteProfile(pid: String) {
        profileDao?.deleteProfile(pid)
    }

    /** Removes every stored profile. */
    fun deleteProfiles() {
        val dao = profileDao ?: return
        write { dao.deleteAllProfiles() }
    }

    /**
     * Reads the users array of a query-users response. A user the model cannot read is logged and
     * left out.
     */
    fun parseProfiles(users: JSONArray): List<Profile> {
        val adapter = Moshi.Builder().build().adapter(Profile::class.java)
        val profiles = ArrayList<Profile>(users.length())
        for (i in 0 until users.length()) {
            try {
                adapter.fromJson(users.getJSONObject(i).toString())?.let { profiles.add(it) }
            } catch (e: Exception) {
                AppLog.logWarningWithThrowable(TAG, "parseProfiles: skipping user $i", e)
            }
        }
        return profiles
    }

    /** Stores these profiles, replacing stored rows with the same pid. */
    fun updateProfiles(profiles: List<Profile>) {
        val dao = profileDao ?: return
        write { dao.insertProfiles(*profiles.toTypedArray()) }
    }

    fun updateProfileName(pid: String, name: String) {
        val dao = profileDao ?: return
        write { dao.updateProfileNickname(pid, name) }
    }

    /**
     * Sets one platform switch of the current profile in the stored row (the server already has
     * it).
     */
    fun updatePlatformState(platform: String, state: String) {
        val dao = profileDao ?: return
        val pid = getProfileUid() ?: return
        write {
            val profile = dao.getProfileById(pid) ?: return@write
            val switches = (profile.getPlatformSwitches() ?: emptyList())
                .filter { it.platform != platform } + PlatformSwitch(platform, state)
            dao.updatePlatformSwitches(pid, switches)
        }
    }

    companion object {
        private val TAG = ProfileRepository::class.java.simpleName

        @OptIn(ExperimentalCoroutinesApi::class)
        private val writeScope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
        private val writeLock = Mutex()

        /**
         * Runs a write off the caller's thread. Writes run one at a time in the order they were
         * asked for, so a delete followed by an insert leaves the inserted rows.
         */
        private fun write(block: suspend () -> Unit) {
            writeScope.launch {
                writeLock.withLock {
                    try {
                        block()
                    } catch (e: Exception) {
                        AppLog.logWarningWithThrowable(TAG, "write failed", e)
                    }
                }
            }
        }

        /** The stored badges of all profiles, updated whenever they change. */
        @JvmStatic
        fun getProfileBadges(ctx: Context): LiveData<List<ProfileBadgeItem>> =
            getProfileBadgeDao(ctx)?.getProfileBadges() ?: MutableLiveData(emptyList())

        /** Removes every stored profile, so they are stored afresh from the next full query. */
        @JvmStatic
        fun deleteProfiles(ctx: Context) {
            val dao = getProfileDao(ctx) ?: return
            write { dao.deleteAllProfiles() }
        }

        /** After a change on the server (such as a pause), fetches the profile badges again. */
        @JvmStatic
        fun updateCachedValues(act: AppCompatActivity) {
            updateProfileBadges(act)
        }

        /** Refreshes what the home screen shows from here: the profile badges. */
        @JvmStatic
        fun refresh(act: AppCompatActivity) {
            updateProfileBadges(act)
        }

        /** Reloads the edited profile from the cache. */
        @JvmStatic
        fun refreshProfile(ctx: Context) {
            CircleProfile.refreshEditableInstance(ctx.applicationContext)
        }

        fun addCustomSwitch(
            ctx: Context,
            pid: String,
            customSwitch: CustomSwitch
        ) {
            // The call is fire-and-forget. The caller returns before the profile is read or
            // written.
            CoroutineScope(Dispatchers.IO).launch {
                val profileDao = getProfileDao(ctx) ?: return@launch
                val profile = profileDao.getProfileById(pid) ?: return@launch
                // the stored list is copied and appended to
                val cslist = (profile.getCustomSwitches() ?: emptyList()).toMutableList()
                // Duplicates are not checked. Adding the same switch twice stores it twice.
                cslist.add(customSwitch)
                profileDao.updateCustomSwitches(pid, cslist)
            }
        }

        /**
         * Another updater for profile badges that inserts (overwrite) all profiles
         * based on an overall mode (pause/unpause all profiles)
         *
         * @param ctx
         * @param paused
         */
        fun updateOverallMode(
            ctx: Context,
            paused : Boolean
        ) {
            CoroutineScope(Dispatchers.IO).launch {

                if (!FeatureRegistry.isFeatureEnabled(
                        Constants.FEATURE.PROFILEBADGES, true
                    )
                ) {
                    return@launch
                }

                val badgedao = getProfileBadgeDao(ctx) ?: return@launch

                val cglobal = CacheMediator.getInstance()
                val clist = cglobal.cachedProfiles

                // add/update pause badge for each profile
                val badges = clist.map { ProfileBadgeItem(
                    if (paused || it.isPaused) listOf("pause")
                    else listOf(),
                    pid = it.pidAsInt
                ) }.toTypedArray()

                // One badge row is written for every cached profile. An empty cache passes no
                // items.
                badgedao.insertProfileBadges(
                    *badges
                )
            }
        }

        /**
         * Fetch the profile badges from the server and store them
         *
         * @param act
         */
        fun updateProfileBadges(
            act: AppCompatActivity
        ) {
            CoroutineScope(Dispatchers.IO).launch {

                if (!FeatureRegistry.isFeatureEnabled(
                        Constants.FEATURE.PROFILEBADGES, true
                    )
                ) {
                    AppLog.logDebug(TAG, "updateProfileBadges: returning early since feature disabled")
                    return@launch
                }

                // Only the application context is kept, so the background work holds no reference
                // to the activity.
                val applicationContext: Context = act.applicationContext
                val client = VccClient(applicationContext)

                val callService = client.createService() as CircleApi

                val badgedao = getProfileBadgeDao(applicationContext) ?: return@launch

                var badgeslist: List<ProfileBadgeItem>? = null
                // Nothing is cached between runs. loadFromDb returns whatever the last
                // saveCallResult stored, and that stays null until a response has been processed.
                val staticBoundResource = object : NetworkBoundResource<ResponseBody, List<ProfileBadgeItem>>() {
                    override fun createCall() : Call<ResponseBody> { return callService.badges }

                    override suspend fun loadFromDb(): List<ProfileBadgeItem>? { return badgeslist }

                    override suspend fun saveCallResult(processedResponse: List<ProfileBadgeItem>?) {
                        // This is assigned before the null check, so a null response also reaches
                        // loadFromDb as null.
                        badgeslist = processedResponse
                        if (processedResponse != null) {
                            // all profile badges for this user
                            badgedao.insertProfileBadges(
                                *processedResponse.toTypedArray()
                            )
                        }
                    }

                    override fun processResponse(response: Response<ResponseBody>): List<ProfileBadgeItem>? {
                        val respStr = RetrofitUtils.parseResponseBody(response)
                        AppLog.logDebug(TAG, "updateProfileBadges resp code: ${response.code()} resp str: $respStr")

                        val moshi = Moshi.Builder().build()
                        val type: Type = Types.newParameterizedType(
                            List::class.java,
                            ProfileBadgeItem::class.java
                        )
                        val adapter = moshi.adapter<List<ProfileBadgeItem>>(type)
                        // A body of literal JSON null gives null, which saveCallResult then skips.
                        // A malformed body makes Moshi throw instead of returning.
                        return adapter.fromJson(respStr)
                    }
                }

                // LiveData.observeForever must be called on the main thread, so the observer is
                // attached after leaving the IO dispatcher.
                withContext(Dispatchers.Main) {
                    staticBoundResource.asLiveData().observeForever {
                        if (it.status == Status.SUCCESS) {
                            AppLog.logDebug(TAG, "updateProfileBadges Success: ${it.data}")
                        } else {
                            AppLog.logDebug(TAG, "updateProfileBadges Status: ${it.status}, Message: ${it.message}")
                        }
                    }
                }
            }
        }

        /**
         * Update (or insert) a single profile's mode/badges
         *
         * @param ctx
         * @param paused
         * @param pid
         */
        fun updateProfileMode(
            ctx: Context,
            paused: Boolean,
            pid: Int
        ) {
            CoroutineScope(Dispatchers.IO).launch {
                if (!FeatureRegistry.isFeatureEnabled(
                        Constants.FEATURE.PROFILEBADGES, true
                    )
                ) {
                    return@launch
                }

                val badgedao = getProfileBadgeDao(ctx) ?: return@launch

                // add/update pause badge for this profile
                val badges = arrayOf(
                    ProfileBadgeItem(if (paused) listOf("pause") else listOf(), pid)
                )
                badgedao.insertProfileBadges(
                    *badges
                )
            }
        }
        private fun getProfileDao(context: Context?) : ProfileDao? {
            return context?.let { CircleDatabase.getDatabase(it).getProfileDao() }
        }
        private fun getProfileBadgeDao(context: Context?) : ProfileBadgeDao? {
            return context?.let { CircleDatabase.getDatabase(it).getProfileBadgeDao() }
        }
    }
}
