package com.telleria.circlehome.repositories

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.api.CircleApi
import com.telleria.circlehome.Constants
import com.telleria.circlehome.db.ProfileBadgeDao
import com.telleria.circlehome.db.ProfileDao
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CustomSwitch
import com.telleria.circlehome.model.ProfileBadgeItem
import com.telleria.circlehome.net.VccClient
import com.telleria.circlehome.net.utils.NetworkBoundResource
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.net.utils.Status
import com.telleria.circlehome.utils.AppLog
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

open class ProfileRepository {
    companion object {
        private val TAG = ProfileRepository::class.java.simpleName
        fun addCustomSwitch(
            ctx: Context,
            pid: String,
            customSwitch: CustomSwitch
        ) {
            // The call is fire-and-forget. The caller returns before the profile is read or
            // written.
            CoroutineScope(Dispatchers.IO).launch {
                val profileDao = getProfileDao(ctx) ?: return@launch
                val profile = profileDao.getProfileById(pid)
                // the stored list is appended to in place
                val cslist = profile.customSwitches as MutableList<CustomSwitch>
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

                if (FeatureRegistry.isFeatureEnabled(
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
                val staticBoundResource = object : NetworkBoundResource<List<ProfileBadgeItem>?, ResponseBody>() {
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
                if (FeatureRegistry.isFeatureEnabled(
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
            return null
        }
        private fun getProfileBadgeDao(context: Context?) : ProfileBadgeDao? {
            return null
        }
    }
    /**
     * The base class returns null. Subclasses override these to supply profile data.
     */
    open suspend fun getProfileCategoryStateMap() : Map<String, Any>? {
        return null
    }

    open suspend fun getProfileCustomSitesMap() : Map<String, Any>? {
        return null
    }

    open suspend fun getProfileAgeCategory() : String? {
        return null
    }
}
