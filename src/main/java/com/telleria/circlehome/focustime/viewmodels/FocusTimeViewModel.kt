/*
 * Holds the editing state for one focus-time schedule: the FocusTime being edited, the saved items
 * derived from its filters, and a dirty flag, all backed by SavedStateHandle, plus app, category
 * and URL lists for the pickers. Nothing loads until setTimeId starts the lazy defaults job, which
 * reads the default filters and then merges them with the schedule's stored filters in
 * showDefaultsAndSavedFilters. The block, allow and site methods change the held filters' id and
 * URL collections in place, optionally recompute saved items through the repository, and set the
 * dirty flag. getFocusTimeDiff then reduces the filters to what differs from the defaults.
 */
package com.telleria.circlehome.focustime.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telleria.circlehome.filter.repositories.FilterRepository
import com.telleria.circlehome.focustime.model.FocusTime
import com.telleria.circlehome.focustime.model.FocusTimeFilters
import com.telleria.circlehome.focustime.model.FocusTimeItem
import com.telleria.circlehome.focustime.repositories.FocusTimeRepository
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.OffTimeInfo
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.focustime.model.FocusTimeComparator
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FocusTimeViewModel(
    private val mSavedStateHandle: SavedStateHandle,
    private val mFocusTimeRepository: FocusTimeRepository,
    private val mFilterRepository: FilterRepository
) : ViewModel() {

    /**
     * Created LAZY, so the defaults read waits for setTimeId; a second start() on an already
     * started job does nothing, so the load runs at most once.
     */
    private val defaultsLoad: Job

    init {
        AppLog.logDebug(TAG, "init")
        // Load the default filters, then show them together with the saved ones, once setTimeId
        // has given the schedule id that the load reads
        defaultsLoad = viewModelScope.launch(Dispatchers.IO, CoroutineStart.LAZY) {
            // mDefaultFocusTimeFilters is lateinit and only assigned here, so any method that
            // reads it before this line has run throws UninitializedPropertyAccessException.
            mDefaultFocusTimeFilters = mFocusTimeRepository.readDefaultFocusTimeFilters()

            showDefaultsAndSavedFilters()
        }
    }

    /**
     * -1 until setTimeId runs; showDefaultsAndSavedFilters passes it to the repository and into a
     * fallback FocusTime.
     */
    private var timeId: Int = -1

    private val appsList = MutableLiveData<List<FocusTimeItem>>()

    private val categoriesList = MutableLiveData<List<FocusTimeItem>>()

    private val urlsList = MutableLiveData<List<FocusTimeItem>>()

    private lateinit var mDefaultFocusTimeFilters: FocusTimeFilters

    val appsLiveData: LiveData<List<FocusTimeItem>>
        get() = appsList

    val categoriesLiveData: LiveData<List<FocusTimeItem>>
        get() = categoriesList

    val urlsLiveData: LiveData<List<FocusTimeItem>>
        get() = urlsList

    val focusTimeLiveData: LiveData<FocusTime>
        get() = focusTimeLive

    val savedItemsLiveData: LiveData<List<FocusTimeItem>>
        get() = savedItemsLive

    val dirtyLiveData: LiveData<Boolean>
        get() = dirtyLive

    /**
     * viewModelScope runs on the main dispatcher, so value can be set directly instead of posted;
     * the flag is also written back to the saved-state key.
     */
    private fun setIsDirty(isDirty: Boolean) = viewModelScope.launch {
        dirtyLive.value = isDirty
        mSavedStateHandle.set(DIRTY_DATA_KEY, dirtyLive.value)
    }

    // Return only the changes
    fun getFocusTimeDiff(): FocusTime? {
        // toReturn is the same object held by focusTimeLive, so the diff below replaces the
        // filters of the held FocusTime itself.
        val toReturn = focusTimeLive.value ?: return null
        // If there are no filters, or the diff is null, the FocusTime is returned unchanged;
        // otherwise only entries differing from the defaults remain.
        toReturn.filters = toReturn.filters?.getDiffFilters(mDefaultFocusTimeFilters) ?: return toReturn
        // An empty diff becomes null filters, so the caller sees "no changes" rather than an empty
        // filter set.
        if (toReturn.filters?.isEmpty() == true)
            toReturn.filters = null
        return toReturn
    }

    /**
     * blockApp and blockCategory return early when filters are null, so this gives them an empty
     * FocusTimeFilters to change when the operation is on.
     */
    fun ensureFilters(opIsOn: Boolean) {
        val toReturn = focusTimeLive.value ?: return
        if (opIsOn && toReturn.filters == null)
            toReturn.filters = FocusTimeFilters()
    }


    fun initAppsList() {
        // With no filters, an empty FocusTimeFilters is used, so each app keeps the enabled value
        // read from the repository.
        val currFilter = focusTimeLiveData.value?.filters ?: FocusTimeFilters()
        viewModelScope.launch {
            AppLog.logDebug(TAG, "Init Focus Time apps list")
            val appsList = ArrayList<FocusTimeItem>()

            val appsListFromDB = mFilterRepository.getAllFocusTimePlatforms()
            for (app in appsListFromDB) {
                // An id in the allowed set enables the app and one in the blocked set disables it.
                // If it is in neither, enabled keeps the value read from the repository.
                if(currFilter.allowed.contains(app.categoryId))
                    app.enabled = true
                else if(currFilter.blocked.contains(app.categoryId))
                    app.enabled = false

                // The category rules below override the app's own entry whenever the category is
                // listed. Example: category 5 blocked and app 12 allowed gives enabled true;
                // category 5 allowed and app 12 blocked gives false; category 5 in neither set
                // leaves the result of the first step.
                val categoryInfo = CacheMediator.getInstance().getCachedCategory(app.categoryName)

                if (currFilter.allowed.contains(categoryInfo.id) &&
                    !currFilter.blocked.contains(app.categoryId)) {
                    app.enabled = true
                } else if (currFilter.allowed.contains(categoryInfo.id) &&
                    currFilter.blocked.contains(app.categoryId)) {
                    app.enabled = false
                } else if (currFilter.blocked.contains(categoryInfo.id) &&
                    currFilter.allowed.contains(app.categoryId)) {
                    app.enabled = true
                } else if (currFilter.blocked.contains(categoryInfo.id) &&
                    !currFilter.allowed.contains(app.categoryId)) {
                    app.enabled = false
                }
                // The cached category's name replaces the app's categoryName before sorting.
                app.categoryName = categoryInfo.name
                appsList.add(app)
            }

            appsList.sortWith(FocusTimeComparator())
            this@FocusTimeViewModel.appsList.postValue(appsList)
        }
    }

    fun initCategoriesList() {
        // With no filters, the categories list is not posted at all.
        val currFilter = focusTimeLiveData.value?.filters ?: return
        val selectedCategories = mutableMapOf<Int, Boolean>()
        currFilter.allowed.forEach { catId ->
            selectedCategories[catId] = true
        }

        // Blocked entries are written after allowed ones, so an id in both sets maps to false.
        currFilter.blocked.forEach { catId ->
            selectedCategories[catId] = false
        }

        viewModelScope.launch {
            AppLog.logDebug(TAG, "Init Focus Time categories list")
            val categoriesList = ArrayList<FocusTimeItem>()
            val items = mFilterRepository.getCategoriesAndChildPlatforms()

            categoriesList.addAll(items)

            for (cat in categoriesList) {
                // A category absent from both sets shows as disabled.
                cat.enabled = selectedCategories[cat.categoryId] ?: false
                for (app in cat.childApps) {
                    // A child app with its own entry uses it; otherwise it follows its category.
                    // Example: category 5 allowed and app 12 unlisted gives the app true, but app
                    // 12 blocked gives false.
                    if(selectedCategories.containsKey(app.categoryId)) {
                        app.enabled = selectedCategories[app.categoryId] ?: false
                    } else {
                        app.enabled = selectedCategories[cat.categoryId] ?: false
                    }
                }
            }

            categoriesList.let {
                this@FocusTimeViewModel.categoriesList.postValue(it)
            }
        }
    }

    fun initUrlsList() {
        val urlsList = ArrayList<FocusTimeItem>()
        val currFilter = focusTimeLiveData.value?.filters ?: return

        // Allowed URLs become enabled items and blocked URLs disabled ones, each with id -1 and
        // the URL as its name; both are then sorted together.
        currFilter.allowedURLs.forEach {
            urlsList.add(FocusTimeItem(
                -1,
                it,
                "",
                true,
                3,
            ))
        }
        currFilter.blockedURLs.forEach {
            urlsList.add(FocusTimeItem(
                -1,
                it,
                "",
                false,
                3,
            ))
        }

        urlsList.sortWith(FocusTimeComparator())
        this.urlsList.postValue(urlsList)
    }

    fun blockApp(appItem: FocusTimeItem, updateSaved: Boolean = true) {
        val focusTime = focusTimeLive.value ?: return
        val focusFilters = focusTime.filters ?: return
        // The app always leaves allowed; it is added to blocked only when the defaults allow it
        // and neither it nor its parent category is blocked yet. Example: an app the defaults do
        // not allow simply drops from allowed and ends up in neither set.
        focusFilters.allowed.remove(appItem.categoryId)
        if(mDefaultFocusTimeFilters.allowed.contains(appItem.categoryId) &&
            !focusFilters.blocked.contains(appItem.categoryId) &&
            !focusFilters.blocked.contains(appItem.parentCatId)) {
            focusFilters.blocked.add(appItem.categoryId)
        }
        updateFocusList(focusFilters, updateSaved)
        setIsDirty(true)
    }

    fun blockCategory(categoryItem: FocusTimeItem, updateSaved: Boolean = true) {
        val focusTime = focusTimeLive.value ?: return
        val focusFilters = focusTime.filters ?: return
        // Child apps lose their own entries in both sets, so afterwards they follow the category's
        // state.
        categoryItem.childApps.forEach {
            focusFilters.allowed.remove(it.categoryId)
            focusFilters.blocked.remove(it.categoryId)
        }
        // The category goes into blocked only when the defaults allow it; otherwise removing it
        // from allowed is enough.
        if(mDefaultFocusTimeFilters.allowed.contains(categoryItem.categoryId) &&
            !focusFilters.blocked.contains(categoryItem.categoryId)) {
            focusFilters.blocked.add(categoryItem.categoryId)
        }
        focusFilters.allowed.remove(categoryItem.categoryId)

        updateFocusList(focusFilters, updateSaved)
        setIsDirty(true)
    }

    fun addCustomSite(customSiteItem: FocusTimeItem, updateSaved: Boolean = true) {
        val focusTime = focusTimeLive.value ?: return
        val focusFilters = focusTime.filters ?: FocusTimeFilters()
        AppLog.logDebug(TAG, "//DEBUG Add custom site to focus list")
        // A URL already in either list is ignored, leaving the urls list, filters and dirty flag
        // as they were.
        if (focusFilters.allowedURLs.plus(focusFilters.blockedURLs).contains(customSiteItem.name)) {
            return
        }
        val currList = urlsList.value ?: ArrayList()
        // The new site is added to the list object currently held by urlsList, which is re-sorted
        // and posted again.
        val newList = currList as MutableList<FocusTimeItem>
        newList.add(customSiteItem)
        newList.sortWith(FocusTimeComparator())
        urlsList.postValue(newList)
        if(!focusFilters.allowedURLs.contains(customSiteItem.name)) {
            focusFilters.allowedURLs.add(customSiteItem.name)
        }
        focusFilters.blockedURLs.remove(customSiteItem.name)
        updateFocusList(focusFilters, updateSaved)
        setIsDirty(true)
    }

    fun allowCategory(categoryItem: FocusTimeItem, updateSaved: Boolean = true) {
        val focusTime = focusTimeLive.value ?: return
        val focusFilters = focusTime.filters ?: FocusTimeFilters()
        // As in blockCategory, child entries are cleared so the children inherit the category's
        // allowed state.
        categoryItem.childApps.forEach {
            focusFilters.allowed.remove(it.categoryId)
            focusFilters.blocked.remove(it.categoryId)
        }
        // The contains check keeps allowed free of duplicate ids.
        if(!focusFilters.allowed.contains(categoryItem.categoryId)) {
            focusFilters.allowed.add(categoryItem.categoryId)
        }
        focusFilters.blocked.remove(categoryItem.categoryId)
        updateFocusList(focusFilters, updateSaved)
        setIsDirty(true)
    }

    fun allowApp(appItem: FocusTimeItem, updateSaved: Boolean = true) {
        val focusTime = focusTimeLive.value ?: return
        val focusFilters = focusTime.filters ?: FocusTimeFilters()
        if(!focusFilters.allowed.contains(appItem.categoryId)) {
            focusFilters.allowed.add(appItem.categoryId)
        }
        focusFilters.blocked.remove(appItem.categoryId)
        updateFocusList(focusFilters, updateSaved)
        setIsDirty(true)
    }

    fun toggleCustomSite(customSiteItem: FocusTimeItem, allow: Boolean, updateSaved: Boolean = true) {
        val focusTime = focusTimeLive.value ?: return
        val focusFilters = focusTime.filters ?: FocusTimeFilters()
        AppLog.logDebug(TAG, "Toggle focus time custom site")
        // Each branch puts the URL in one list and removes it from the other, so a site is never
        // left in both.
        if (allow) {
            if(!focusFilters.allowedURLs.contains(customSiteItem.name)) {
                focusFilters.allowedURLs.add(customSiteItem.name)
            }
            focusFilters.blockedURLs.remove(customSiteItem.name)
        } else {
            if(!focusFilters.blockedURLs.contains(customSiteItem.name)) {
                focusFilters.blockedURLs.add(customSiteItem.name)
            }
            focusFilters.allowedURLs.remove(customSiteItem.name)
        }
        updateFocusList(focusFilters, updateSaved)
        setIsDirty(true)
    }

    /**
     * Saved items are recomputed from the given filters only when updateSaved is true; callers
     * making several changes can pass false to skip the repository call.
     */
    private fun updateFocusList(filters: FocusTimeFilters, updateSaved: Boolean) {
        if (updateSaved) {
            viewModelScope.launch {
                val updatedItems = mFocusTimeRepository.getFocusTimeItemsFromFilters(filters)
                savedItemsLive.postValue(updatedItems)
            }
        }
    }

    /**
     * These fields are written into the held FocusTime in place; the LiveData value is neither set
     * nor posted, so observers are not notified.
     */
    fun updateFromOffTime(
        ctx: Context,
        pid: Int,
        oti: OffTimeInfo
    ) {
        val newFocusTime = focusTimeLive.value ?: return
        newFocusTime.pid = pid
        newFocusTime.id = oti.id
        newFocusTime.name = oti.name
        newFocusTime.days = oti.daysList
        newFocusTime.start = oti.getBedTimeString(true)
        newFocusTime.end = oti.getAwakeTimeString(true)
        newFocusTime.applyFilters = oti.applyFilters
        newFocusTime.enabled = oti.isEnabled
    }

    /**
     * timeId is kept even when no FocusTime is loaded yet, because showDefaultsAndSavedFilters
     * reads it later; the first call starts the defaults load.
     */
    fun setTimeId(id: Int) {
        timeId = id
        defaultsLoad.start()
        val newFocusTime = focusTimeLive.value ?: return
        newFocusTime.id = timeId
    }

    suspend fun getFocusTime(pid: Int, id: Int): FocusTime? =
        mFocusTimeRepository.readFocusTime(pid, id)

    suspend fun showDefaultsAndSavedFilters(cloneFilters: FocusTimeFilters? = null) {
        // A copy's filters are shown once the defaults load has shown its own, so they are not lost.
        if (cloneFilters != null) defaultsLoad.join()
        withContext(Dispatchers.IO) {
            // Get the data from the DB
            val focusTimeFromDB = mFocusTimeRepository.readFocusTimeForCurrentProfile(timeId)
            AppLog.logDebug(TAG, "showDefaultsAndSavedFilters: Focus Time for current profile: $focusTimeFromDB")

            // Precedence: cloneFilters first, then the schedule's stored filters, then a copy of
            // the defaults.
            val savedFilters = cloneFilters ?: focusTimeFromDB?.filters
            val filters = if (savedFilters == null) {
                // A copy is used so later in-place edits of the shown filters do not change
                // mDefaultFocusTimeFilters, which getFocusTimeDiff compares against.
                mDefaultFocusTimeFilters.copy().also {
                    focusTimeFromDB?.filters = it
                }
            } else {
                // Add defaults
                savedFilters.combineFilters(mDefaultFocusTimeFilters)
                // combineFilters is given the defaults and the same savedFilters object is then
                // shown, so the merge happens on that object.
                savedFilters
            }
            AppLog.logDebug(TAG, "showDefaultsAndSavedFilters: Filters to show: $filters")

            // Post the Focus Time to view model
            val focusTime = focusTimeFromDB?.also { it.filters = filters }
                ?: FocusTime(emptyList(), "", filters, timeId, -1, "", true, "", true)

            // postValue is used because this block runs on the IO dispatcher.
            focusTimeLive.postValue(focusTime)

            // Display saved and on list
            val savedItems = mFocusTimeRepository.getFocusTimeItemsFromFilters(filters)
            savedItemsLive.postValue(savedItems)
        }
    }

    companion object {
        private val TAG = FocusTimeViewModel::class.java.canonicalName
        /**
         * Keys under which the FocusTime, the saved items and the dirty flag are kept in
         * SavedStateHandle.
         */
        private val FOCUS_TIME_DATA_KEY = "KEY_FOCUS_TIME_DATA"
        private val FOCUS_TIME_ITEMS_KEY = "KEY_FOCUS_TIME_ITEMS"
        private val DIRTY_DATA_KEY = "KEY_DIRTY_DATA"
    }

    /**
     * Declared after init, these are still set during construction, before any public method can
     * run; the init block only creates the lazy job and touches none of them.
     */
    private val focusTimeLive: MutableLiveData<FocusTime> = mSavedStateHandle.getLiveData(
        FOCUS_TIME_DATA_KEY)

    private val savedItemsLive: MutableLiveData<List<FocusTimeItem>> = mSavedStateHandle.getLiveData(
        FOCUS_TIME_ITEMS_KEY)

    /**
     * Defaults to false when the handle has no stored value.
     */
    private val dirtyLive = mSavedStateHandle.getLiveData(DIRTY_DATA_KEY, false)

}
