/*
 * Manages focus-time schedules through network-backed resource objects and local database access.
 * Each companion operation builds a client and a DAO from a Context, wraps them in a resource, and
 * observes its LiveData forever. On success it reports the resulting id, and for updates the name,
 * through FocusTimeUpdatedListener. Instance methods read through the nullable DAOs passed to the
 * constructor, falling back to null, empty lists or built-in filters. getFocusTimeItemsFromFilters
 * turns stored allowed and blocked ids and URLs into one ordered display list of categories,
 * standalone apps, URLs and a trailing marker item.
 */
package com.telleria.circlehome.focustime.repositories

import android.app.Application
import android.content.Context
import app.api.CircleApi
import com.telleria.circlehome.db.CategoryDao
import com.telleria.circlehome.db.CircleDatabase
import com.telleria.circlehome.focustime.model.FocusTime
import com.telleria.circlehome.focustime.model.FocusTimeFilters
import com.telleria.circlehome.focustime.model.FocusTimeItem
import com.telleria.circlehome.logic.ResultCallback
import com.telleria.circlehome.model.Category
import com.telleria.circlehome.model.OffTimeInfo
import com.telleria.circlehome.model.Profile
import com.telleria.circlehome.net.VccClient
import com.telleria.circlehome.net.utils.Resource
import com.telleria.circlehome.net.utils.Status
import com.telleria.circlehome.repositories.OffTimeRepository
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.focustime.model.FocusTimeComparator
import app.focustime.FocusTimeRepository2 as FocusTimeDao
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class FocusTimeRepository(mApp: Application, private val focusTimeDao: FocusTimeDao?, private val categoryDao: CategoryDao?) {

    private val application = mApp

    /**
     * Returned by readDefaultFocusTimeFilters when there is no DAO or the DAO has no stored
     * filters.
     */
    private val defaultFilters = FocusTimeFilters(mutableListOf(8, 9, 25, 26, 99, 100, 148, 159, 168, 185, 189, 190))

    interface FocusTimeUpdatedListener {
        // The name defaults to empty; only the update path supplies one.
        fun onFocusTimeUpdated(id: Int, name: String = "")
    }

    companion object {
        val TAG = FocusTimeRepository::class.java.canonicalName

        /**
         * Yields null when the database instance is unavailable. Most callers still hand the null
         * DAO to their resource, while queryDefaultFocusTimeFilters stops early instead.
         */
        fun getFocusTimeDao(context: Context): FocusTimeDao? {
            return CircleDatabase.getInstance(context)?.getScheduleDao()
        }

        fun addFocusTime(ctx: Context, profileId: Int, focusTime: FocusTime, focusTimeUpdatedListener: FocusTimeUpdatedListener) {
            AppLog.logDebug(TAG, "addFocusTime: $focusTime")
            val client = VccClient(ctx).createService() as CircleApi
            val focusTimeDao = getFocusTimeDao(ctx)
            // The focus time's current id is seeded into a mutable IntRef, which is handed to the
            // resource together with the API service and DAO.
            AddFocusTimeResource(client, profileId, focusTime, Ref.IntRef().apply { element = focusTime.id }, focusTimeDao)
                .asLiveData().observeForever {
                    onAddFocusTimeResult(focusTimeUpdatedListener, ctx, profileId, it)
                }
        }

        private fun onAddFocusTimeResult(focusTimeUpdatedListener: FocusTimeUpdatedListener, ctx: Context, profileId: Int, resource: Resource<*>) {
            val resStatus = resource.status
            if (resStatus == Status.SUCCESS) {
                AppLog.logDebug(TAG, "addFocusTime: Success: ${resource.data}")
                val focusTimeResponse = resource.data as FocusTime?
                focusTimeUpdatedListener.onFocusTimeUpdated(focusTimeResponse?.id ?: 0)
                // After a successful add, the profile's off-time toggle is switched on. Its
                // outcome is only logged and does not affect the listener call above.
                OffTimeRepository.updateOffTimeToggle(ctx, profileId.toString(), true, object : ResultCallback() {
                    override fun onFailure(s: String) {
                        AppLog.logDebug(TAG, "updateOffTimeToggle: onFailure: $s")
                    }

                    override fun onSuccess(s: String) {
                        AppLog.logDebug(TAG, "updateOffTimeToggle: onSuccess: $s")
                    }
                })
            } else {
                AppLog.logDebug(TAG, "addFocusTime: Status: ${resStatus}, Message: ${resource.message}")
            }
        }

        fun deleteFocusTime(ctx: Context, focusTime: FocusTime, focusTimeUpdatedListener: FocusTimeUpdatedListener) {
            AppLog.logDebug(TAG, "Deleting focus time: $focusTime")
            val client = VccClient(ctx)
            val focusTimeDao = getFocusTimeDao(ctx)
            // Unlike add and update, this passes the VccClient itself rather than a created
            // service. The profile comes from focusTime.pid, not from a separate argument.
            DeleteFocusTimeResource(client, focusTime.pid, focusTime.id, focusTimeDao)
                .asLiveData().observeForever {
                    onDeleteFocusTimeResult(focusTimeUpdatedListener, it)
                }
        }

        private fun onDeleteFocusTimeResult(focusTimeUpdatedListener: FocusTimeUpdatedListener, resource: Resource<*>) {
            if (resource.status == Status.SUCCESS) {
                AppLog.logDebug(TAG, "deleteFocusTime: Success: ${resource.data}")
                val focusTimeResponse = resource.data as FocusTime?
                focusTimeUpdatedListener.onFocusTimeUpdated(focusTimeResponse?.id ?: 0)
            } else {
                AppLog.logDebug(TAG, "deleteFocusTime: Status: ${resource.status}, Data: ${resource.data}")
            }
        }

        /**
         * The listener may be null; a success is then only logged.
         */
        fun updateFocusTime(ctx: Context, profileId: Int, focusTime: FocusTime, focusTimeUpdatedListener: FocusTimeUpdatedListener?) {
            AppLog.logDebug(TAG, "updateFocusTime: $focusTime")
            val client = VccClient(ctx).createService() as CircleApi
            val focusTimeDao = getFocusTimeDao(ctx)
            UpdateFocusTimeResource(client, profileId, Ref.IntRef().apply { element = focusTime.id }, focusTime, focusTimeDao)
                .asLiveData().observeForever {
                    onUpdateFocusTimeResult(focusTimeUpdatedListener, it)
                }
        }

        private fun onUpdateFocusTimeResult(focusTimeUpdatedListener: FocusTimeUpdatedListener?, resource: Resource<*>) {
            if (resource.status == Status.SUCCESS) {
                AppLog.logDebug(TAG, "updateFocusTime: Success: ${resource.data}")
                if (focusTimeUpdatedListener != null) {
                    // The id and name fall back to 0 and an empty string when the response has no
                    // data.
                    val focusTimeResponse = resource.data as FocusTime?
                    focusTimeUpdatedListener.onFocusTimeUpdated(focusTimeResponse?.id ?: 0, (resource.data as FocusTime?)?.name ?: "")
                }
            } else {
                AppLog.logDebug(TAG, "updateFocusTime: Status: ${resource.status}, Data: ${resource.data}")
            }
        }

        fun updateFocusTimeState(ctx: Context, profileId: Int, oti: OffTimeInfo, focusTimeUpdatedListener: FocusTimeUpdatedListener?) {
            val focusTimeDao = getFocusTimeDao(ctx)
            // The launch has no explicit dispatcher, so it runs on Dispatchers.Default. No Job is
            // returned, so callers cannot await or cancel it.
            GlobalScope.launch {
                applyOffTimeToFocusTime(focusTimeDao, profileId, oti, ctx, focusTimeUpdatedListener)
            }
        }

        @JvmStatic
        fun getAllFocusTimes(ctx: Context): Job {
            // The Job is returned so callers can join or cancel the fetch, which runs on the IO
            // dispatcher.
            return GlobalScope.launch(Dispatchers.IO) {
                GetAllFocusTimesCoroutine(ctx)()
            }
        }

        fun queryDefaultFocusTimeFilters(ctx: Context) {
            AppLog.logDebug(TAG, "queryDefaultFocusTimeFilters")

            // Without a DAO, no request is made at all.
            val focusTimeDao = getFocusTimeDao(ctx) ?: return

            val client = VccClient(ctx).createService() as CircleApi
            DefaultFocusTimeFiltersResource(client, focusTimeDao)
                .asLiveData().observeForever {
                    onQueryDefaultFocusTimeFiltersResult(it)
                }
        }

        /**
         * Statuses other than success are ignored without logging.
         */
        private fun onQueryDefaultFocusTimeFiltersResult(resource: Resource<*>) {
            if (resource.status == Status.SUCCESS) {
                AppLog.logDebug(TAG, "queryDefaultSchoolTimeFilters: Success: ${resource.data}")
            }
        }
    }

    suspend fun removeFocusTime(focusTimeId: Int) {
        focusTimeDao?.deleteFocusTime(focusTimeId)
    }

    /**
     * Builds a display list in a fixed order: categories with their children, then apps whose
     * parent category has no entry of its own, then URLs, then a closing item of type 1000. Each
     * group is sorted on its own before the groups are joined.
     */
    suspend fun getFocusTimeItemsFromFilters(filters: FocusTimeFilters): List<FocusTimeItem> {
        val list = ArrayList<FocusTimeItem>()
        val disabledList = ArrayList<FocusTimeItem>()
        val urlItemList = ArrayList<FocusTimeItem>()
        AppLog.logDebug(TAG, "//DEBUG Filters to parse: $filters")
        // Blocked ids are inserted after allowed ones, so an id listed in both ends up false. For
        // example, allowed [5] and blocked [5] gives 5 → false.
        val idStateMap = LinkedHashMap<Int, Boolean>().apply {
            filters.allowed.forEach { mutableEntry -> put(mutableEntry.toInt(), true) }
            filters.blocked.forEach { mutableEntry -> put(mutableEntry.toInt(), false) }
        }
        AppLog.logDebug(TAG, "//DEBUG idStateMap: $idStateMap")
        for (id in idStateMap.keys) {
            // Ids for which UiHelper.isInRangeB holds are handled as single apps; all other ids
            // are handled as categories.
            if (UiHelper.isInRangeB(id)) {
                // Individual app
                var groupApp = readCategory(id)?.toFocusTimeItem(1)
                // An app is listed on its own only when its parent category has no entry in the
                // map. Otherwise it already appears in that parent's child list built in the else
                // branch.
                if (groupApp != null) {
                    // Find parent category
                    groupApp.categoryName?.toInt()?.let { parentId ->
                        readCategory(parentId)?.toFocusTimeItem(2)?.let { categoryApp ->
                            if (!idStateMap.containsKey(categoryApp.categoryId)) {
                                // categoryName held the parent id as text until this point; it is
                                // now replaced with the parent's display name.
                                groupApp.categoryName = categoryApp.name
                                groupApp.enabled = idStateMap[id] ?: false
                                disabledList.add(groupApp)
                            }
                        }
                    }
                }
            } else {
                val categoryApp = readCategory(id)?.toFocusTimeItem(2)
                if (categoryApp != null) {
                    // The lookup always finds the id, since it was taken from the map's keys.
                    categoryApp.enabled = idStateMap[id] ?: false
                    readChildApps(categoryApp.categoryId)?.forEach { category ->
                        val childApp = category.toFocusTimeItem(1)
                        childApp.categoryName = categoryApp.name
                        // A child's own entry overrides the category's state. Example: category 10
                        // allowed and child 42 blocked leaves 10 enabled and 42 disabled, while
                        // other children of 10 are enabled.
                        if (idStateMap.containsKey(childApp.categoryId)) {
                            val childState = idStateMap[childApp.categoryId] ?: false
                            childApp.enabled = childState
                        } else {
                            childApp.enabled = idStateMap[id] ?: false
                        }
                        categoryApp.childApps.add(childApp)
                    }
                    // Children are sorted first and the header is inserted afterwards at index 0,
                    // so the header stays on top whatever the comparator does.
                    categoryApp.childApps.sortWith(FocusTimeComparator())
                    // The header item uses id -1, the category description as its text, and type
                    // 4.
                    val headerApp = FocusTimeItem(-1, categoryApp.description ?: "", "", false, 4)
                    categoryApp.childApps.add(0, headerApp)
                    list.add(categoryApp)
                }
            }
        }
        // URLs become type 3 items with id -1, enabled when they come from the allowed list.
        filters.allowedURLs.forEach { url -> urlItemList.add(FocusTimeItem(-1, url, "", true, 3)) }
        filters.blockedURLs.forEach { url -> urlItemList.add(FocusTimeItem(-1, url, "", false, 3)) }

        list.sortWith(FocusTimeComparator())
        disabledList.sortWith(FocusTimeComparator())
        urlItemList.sortWith(FocusTimeComparator())
        // Standalone apps and URLs are appended after the sorted categories, so a sort applied to
        // the combined list would mix the groups.
        list.addAll(disabledList)
        list.addAll(urlItemList)
        // Always appended, so the result holds at least this one item even when the filters are
        // empty.
        list.add(FocusTimeItem(-1, "", "", false, 1000))
        AppLog.logDebug(TAG, "//DEBUG List to return: $list")
        return list
    }

    /**
     * Returns null when there is no category DAO or the id is not found.
     */
    suspend fun readCategory(categoryId: Int): Category? {
        return categoryDao?.getCategoryById(categoryId)
    }

    suspend fun readChildApps(parentId: Int): List<Category>? {
        // The children are whatever the DAO's visible-categories query returns for this parent id.
        return categoryDao?.readVisibleCategories(parentId)
    }

    suspend fun readDefaultFocusTimeFilters(): FocusTimeFilters {
        // Despite its name, id holds the stored filter set, or null.
        val id = focusTimeDao?.getFocusTimeFilters()
        return id ?: defaultFilters
    }

    private fun getSafeContext() = application.applicationContext

    suspend fun readFocusTimeForCurrentProfile(scheduleId: Int): FocusTime? {
        // The current profile is read with the application context rather than an activity
        // context.
        val pid = Profile.getCurrentPid(getSafeContext())
        // Falls back to profile id -1 when no current profile id is available.
        return focusTimeDao?.getFocusTime(pid?.toInt() ?: -1, scheduleId)
    }

    suspend fun readFocusTimeForOtherProfiles(profileId: Int): List<FocusTime> {
        // An empty list stands in for a missing DAO here and in readFocusTimesForProfile.
        return focusTimeDao?.getScheduledFocusTimes(profileId) ?: emptyList()
    }

    suspend fun readFocusTime(profileId: Int, scheduleId: Int): FocusTime? {
        // Unlike readFocusTimeForCurrentProfile, the profile id is supplied by the caller.
        return focusTimeDao?.getFocusTime(profileId, scheduleId)
    }

    suspend fun readFocusTimesForProfile(profileId: Int): List<FocusTime> {
        return focusTimeDao?.getFocusTimesForChild(profileId) ?: emptyList()
    }
}
