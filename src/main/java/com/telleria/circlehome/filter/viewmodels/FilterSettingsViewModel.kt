/*
 * Holds the state behind a filter settings screen: five toggle maps (apps and sites, categories,
 * privacy and safety, custom sites, hidden apps) that map a setting id, or a site name for custom
 * sites, to a state string. The init coroutine fills them from the SavedStateHandle or else from
 * ProfileRepository. updateFilterLevel then merges FilterRepository defaults with those maps into
 * the privacy list and three tab lists, each published through LiveData. Edits change a map, write
 * it back under its saved key and set the dirty flag. syncFilters sends the maps through
 * ProfileRepository and turns an error result into that same flag.
 */
package com.telleria.circlehome.filter.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.filter.model.FilterLevel
import com.telleria.circlehome.filter.model.FilterSetting
import com.telleria.circlehome.filter.repositories.FilterRepository
import com.telleria.circlehome.logic.CoroutineDispatchers
import com.telleria.circlehome.net.utils.Resource
import com.telleria.circlehome.net.utils.Status
import com.telleria.circlehome.repositories.ProfileRepository
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import app.filter.ui.FilterListHelper
import app.filter.ui.FilterSettingComparator
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * isSetup is captured once and read by isSetupFlag, isSetupMode, loadCurrentFilterLevel and
 * notifyAppsUpdated; some methods take a parameter of the same name that shadows it.
 */
class FilterSettingsViewModel(private val savedStateHandle: SavedStateHandle, private val filterRepository: FilterRepository, private val profileRepository: ProfileRepository, private val isSetup: Boolean, private val dispatchers: CoroutineDispatchers) : ViewModel() {

    /**
     * Only read and written through getSelectedName and setSelectedName.
     */
    private var selectedName: String? = null

    /**
     * The toggle maps are lateinit and are assigned only inside the init coroutine, so any method
     * that reads them before that coroutine runs throws UninitializedPropertyAccessException.
     */
    private lateinit var categoriesToggles: MutableMap<String, String>
    private lateinit var appsAndSitesToggles: MutableMap<String, String>
    private lateinit var privacyAndSafetyToggles: MutableMap<String, String>
    /**
     * Keyed by site name rather than id, because every custom site row carries id -1.
     */
    private lateinit var customToggles: MutableMap<String, String>
    /**
     * Holds "On" for each hidden platform id; updateFilterLevel copies these into
     * appsAndSitesToggles after clearing it for a setup run.
     */
    private lateinit var hiddenAppsAndSitesToggles: MutableMap<String, String>

    /**
     * Both values come from savedStateHandle.getLiveData, so they survive process recreation; the
     * setters below also store them explicitly under the same key.
     */
    private val levelLiveData = savedStateHandle.getLiveData<FilterLevel>(levelKey)
    private val filterDescLiveData: MutableLiveData<Int> = savedStateHandle.getLiveData(descKey)
    internal val privacyListLiveData = MutableLiveData<List<FilterSetting>>()

    private val appsAndSitesLiveData = MutableLiveData<List<FilterSetting>>()
    private val categoriesLiveData = MutableLiveData<List<FilterSetting>>()
    private val customSitesLiveData = MutableLiveData<List<FilterSetting>>()
    /**
     * Maps an expanded parent id to the number of rows inserted under it (one subtitle row plus
     * its subcategories); a key's presence is what marks the parent as expanded.
     */
    private val expandedItemCounts = hashMapOf<Int, Int>()

    /**
     * Emits the parent setting with true after an expand and false after a collapse, so the list
     * view can react.
     */
    internal val toggledLiveData = MutableLiveData<Pair<FilterSetting, Boolean>>()

    /**
     * Parent categories of searched apps: getFilterSection gives each one a default "On" toggle,
     * and a non-empty set makes notifyAppsUpdated rebuild in setup mode.
     */
    internal val recentCategories = hashSetOf<FilterSetting>()
    internal val recentlySearchedNames = mutableListOf<String>()

    /**
     * Placeholder with id Integer.MIN_VALUE; customFilterPair pairs the current custom filter with
     * its list position, and -1 means no position has been computed yet.
     */
    private val emptyFilter = FilterSetting(Integer.MIN_VALUE, "EMPTY", "", false)

    private var customFilterPair = Pair(emptyFilter, -1)

    /**
     * Stored under dirtyKey with a default of false; local edits set it through setFilterDirty and
     * sync results set it through syncErrorObserver, so both share one flag.
     */
    private val syncErrorLiveData = savedStateHandle.getLiveData<Boolean>(dirtyKey, false)

    companion object {
        private val TAG = FilterSettingsViewModel::class.java.canonicalName

        private val levelKey: String = "KEY_LEVEL_DATA"
        private val descKey: String = "KEY_DESC_DATA"
        private val dirtyKey: String = "KEY_DIRTY_DATA"

        private val appsTogglesKey: String = "KEY_APPS_TOGGLES"
        private val hiddenAppsTogglesKey: String = "KEY_HIDDEN_APPS_TOGGLES"
        private val catsTogglesKey: String = "KEY_CATS_TOGGLES"
        private val privacyTogglesKey: String = "KEY_PANDS_TOGGLES"
        private val customSitesTogglesKey: String = "KEY_CUSTOM_SITES_TOGGLES"

        // Ids that combineDefaultsWithToggles strips from whichever toggle map it is given.
        private val hiddenToggleIds = listOf(61)
    }

    init {
        // Saved state takes precedence over the profile, so edits made before the process was
        // recreated are kept and not reloaded from the profile.
        viewModelScope.launch(dispatchers.defaultDispatcher) {
            appsAndSitesToggles = savedStateHandle.get<MutableMap<String, String>>(appsTogglesKey) ?: profileRepository.getProfilePlatformStateMap()
            categoriesToggles = savedStateHandle.get<MutableMap<String, String>>(catsTogglesKey) ?: profileRepository.getProfileCategoryStateMap()
            customToggles = savedStateHandle.get<MutableMap<String, String>>(customSitesTogglesKey) ?: profileRepository.getProfileCustomSitesMap()
            privacyAndSafetyToggles = savedStateHandle.get<HashMap<String, String>>(privacyTogglesKey) ?: profileRepository.getProfilePrivacyAndSafetyMap()
            hiddenAppsAndSitesToggles = savedStateHandle.get<MutableMap<String, String>>(hiddenAppsTogglesKey) ?: getHiddenToggles()
            // Must come after every map is assigned, because it reads them. Passing false, false
            // keeps the loaded maps intact and resets the dirty flag to false.
            updateFilterLevel(loadCurrentFilterLevel(), false, false)
        }
    }

    /**
     * Returns the backing map itself behind a read-only type.
     */
    fun getAppsAndSitesToggles(): Map<String, String> = appsAndSitesToggles

    fun getAppsAndSitesLiveData(): LiveData<List<FilterSetting>> = appsAndSitesLiveData

    fun getCategoriesLiveData(): LiveData<List<FilterSetting>> = categoriesLiveData

    fun getCustomSitesLiveData(): LiveData<List<FilterSetting>> = customSitesLiveData

    fun getPrivacyListLiveData(): LiveData<List<FilterSetting>> = privacyListLiveData

    fun getSyncErrorLiveData(): LiveData<Boolean> = syncErrorLiveData

    fun getLevelLiveData(): LiveData<FilterLevel> = levelLiveData

    fun getFilterDescLiveData(): LiveData<Int> = filterDescLiveData

    fun getToggledLiveData(): LiveData<Pair<FilterSetting, Boolean>> = toggledLiveData

    /**
     * A level already in levelLiveData wins. In setup mode with no level yet this returns null,
     * and updateFilterLevel then stops before building any list.
     */
    internal suspend fun loadCurrentFilterLevel(): FilterLevel? = levelLiveData.value ?: if (isSetupMode()) null else profileRepository.getCurrentProfileFilterLevel()

    /**
     * Each entry becomes a row with id -1, the key as its name and the map value, given view type
     * 9. The rows are sorted, and one view type 10 row is appended after sorting so it stays last.
     * For example, {"b":"On","a":"Off"} yields a, b, then the trailing row.
     */
    private fun buildCustomSiteSection(customMap: Map<String, String>): List<FilterSetting> {
        val customSiteList = mutableListOf<FilterSetting>()

        customMap.keys.forEach { key ->
            val filter = FilterSetting(-1, key, customMap[key], true)
            filter.viewType = 9
            customSiteList.add(filter)
        }

        customSiteList.sortWith(FilterSettingComparator())

        val newSetting = FilterSetting()
        newSetting.name = ""
        newSetting.description = ""
        newSetting.viewType = 10

        customSiteList.add(customSiteList.size, newSetting)

        return ArrayList(customSiteList)
    }

    /**
     * rangeId 2 builds categories, 1 builds apps and sites, and any other value returns the custom
     * site section without querying the repository. For ranges 1 and 2, filterLevel must be
     * non-null or the !! throws; updateFilterLevel returns early on null before it gets here.
     */
    suspend fun getFilterSection(filterLevel: FilterLevel?, rangeId: Int, isCategory: Boolean): List<FilterSetting> {
        val toggles: MutableMap<String, String>
        if (2 == rangeId) {
            // recently searched categories default to "On" when they have no toggle yet
            recentCategories.forEach { category ->
                val id = category.id.toString()
                // Ids of 0 or below are skipped, and an existing toggle is never overwritten, so
                // only new categories get the default.
                if (category.id > 0 && !categoriesToggles.containsKey(id)) {
                    categoriesToggles[id] = "On"
                }
            }
            AppLog.logDebug(TAG, "Categories: $categoriesToggles")
            toggles = categoriesToggles
        } else if (1 != rangeId) {
            AppLog.logDebug(TAG, "Custom sites: $customToggles")
            return buildCustomSiteSection(customToggles)
        } else {
            AppLog.logDebug(TAG, "Apps: $appsAndSitesToggles")
            toggles = appsAndSitesToggles
        }

        // Copied into a new ArrayList because combineDefaultsWithToggles appends to and sorts the
        // list in place.
        val settings = ArrayList(filterRepository.getFilterSettingList(filterLevel!!, rangeId))
        val sectionList = combineDefaultsWithToggles(rangeId, settings, toggles, isCategory)

        val footer = FilterSetting()
        footer.name = ""
        footer.description = ""
        footer.viewType = 11
        // A view type 11 row is appended after the merged and sorted list, so it is the last row.
        sectionList.add(sectionList.size, footer)

        AppLog.logDebug(TAG, "Filter Section List: $sectionList")
        return sectionList
    }

    /**
     * Searches the list as last published, or an empty list if none has been published yet.
     */
    fun findCategoryIndex(category: FilterSetting): Int {
        val currentCategories = categoriesLiveData.value ?: emptyList()
        return FilterListHelper.getPositionByName2(currentCategories, category)
    }

    fun findAppIndex(app: FilterSetting): Int {
        val currentApps = appsAndSitesLiveData.value ?: emptyList()
        return FilterListHelper.getPositionByName2(currentApps, app)
    }

    /**
     * Tab 0 maps to range 1, tab 1 to range 2, and every other tab to the custom section. The list
     * is built on the default dispatcher, but the LiveData is assigned after withContext returns,
     * in the caller's context. isSetup is forwarded as getFilterSection's isCategory argument.
     */
    suspend fun updateFilterTab(filterLevel: FilterLevel?, tabPosition: Int, isSetup: Boolean) {

        when (tabPosition) {
            0 -> {
                var apps: List<FilterSetting> = emptyList()
                withContext(dispatchers.defaultDispatcher) {
                    apps = getFilterSection(filterLevel, 1, isSetup)
                }
                AppLog.logError(TAG, "updateFilterTab appsAndSites: $apps")
                appsAndSitesLiveData.value = apps
            }
            1 -> {
                var categories: List<FilterSetting> = emptyList()
                withContext(dispatchers.defaultDispatcher) {
                    categories = getFilterSection(filterLevel, 2, isSetup)
                }
                AppLog.logError(TAG, "updateFilterTab categories: $categories")
                categoriesLiveData.value = categories
            }
            else -> {
                var custom: List<FilterSetting>? = null
                withContext(dispatchers.defaultDispatcher) {
                    custom = getFilterSection(filterLevel, 0, isSetup)
                }
                AppLog.logError(TAG, "updateFilterTab customSites $custom")
                customSitesLiveData.value = custom
            }
        }
    }

    suspend fun loadAllFilterSettings(): List<FilterSetting> {
        return filterRepository.getAllHiddenPlatforms()
    }

    /**
     * Marks "On" each profile platform key whose number appears in the hidden id list, whatever
     * its profile state. For example, profile {"12":"Off","40":"On"} with hidden ids [12] gives
     * {"12":"On"}. toInt() throws on a non-numeric key.
     */
    private suspend fun getHiddenToggles(): MutableMap<String, String> {
        val hiddenToggles = mutableMapOf<String, String>()
        val hiddenIds = filterRepository.readHiddenPlatformIds()
        val profileToggles = profileRepository.getProfilePlatformStateMap()
        for (toggleId in profileToggles.entries) {
            if (hiddenIds.contains(toggleId.key.toInt())) hiddenToggles[toggleId.key] = "On"
        }
        return hiddenToggles
    }

    /**
     * Merges the range 8 defaults with privacyAndSafetyToggles, leaving isCategory at its default
     * of true. filterLevel must be non-null for the !!.
     */
    private suspend fun getPrivacyAndSafetySection(filterLevel: FilterLevel?): List<FilterSetting>? {
        var result: List<FilterSetting>? = null
        withContext(dispatchers.defaultDispatcher) {
            val list = filterRepository.getPrivacyAndSafetyList(filterLevel!!)
            result = combineDefaultsWithToggles(8, list, privacyAndSafetyToggles)
        }
        return result
    }

    /**
     * Chooses the map in the same order as saveFilterToggle: range B first, then range C, then id
     * -1 (keyed by name), and otherwise categories. Without its entry, a setting falls back to its
     * default on the next rebuild.
     */
    internal fun removeToggle(setting: FilterSetting) {
        val id = setting.id.toString()
        val isPlatform = UiHelper.isInRangeB(setting.id)

        if (isPlatform) {
            appsAndSitesToggles.remove(id)
            savedStateHandle[appsTogglesKey] = appsAndSitesToggles
        } else {
            if (UiHelper.isInRangeC(setting.id)) {
                privacyAndSafetyToggles.remove(id)
                savedStateHandle[privacyTogglesKey] = privacyAndSafetyToggles
            } else if (setting.id == -1) {
                customToggles.remove(setting.name)
                savedStateHandle[customSitesTogglesKey] = customToggles
            } else {
                categoriesToggles.remove(id)
                savedStateHandle[catsTogglesKey] = categoriesToggles
            }
        }

        setFilterDirty(true)
    }

    /**
     * Reads the profile uid and runs syncFiltersAgeCategory on the default dispatcher, then sends
     * ageCategory.element and the four main maps. The returned MediatorLiveData relays each result
     * and only observes the request while it has an active observer.
     */
    suspend fun syncFilters(): LiveData<Resource<Boolean>> {
        var syncEliminations: String? = null
        val ageCategory = Ref.ObjectRef<String>()
        withContext(dispatchers.defaultDispatcher) {
            syncEliminations = profileRepository.getProfileUid()
            syncFiltersAgeCategory(this@FilterSettingsViewModel, ageCategory)
        }

        val syncRequest = profileRepository.syncFilters(syncEliminations, ageCategory.element, categoriesToggles, appsAndSitesToggles, privacyAndSafetyToggles, customToggles)

        val sync = MediatorLiveData<Resource<Boolean>>()
        sync.addSource(syncRequest) { syncErrorObserver(sync, it) }

        return sync
    }

    /**
     * Drops the rows at indices position+1 through position+childItemCount. For example, a parent
     * at 3 with count 4 loses indices 4 to 7. An id with no recorded count just re-publishes an
     * unchanged copy. The list must already be published, or the !! throws.
     */
    private fun collapseCategory(position: Int, settings: FilterSetting, dataType: MutableLiveData<List<FilterSetting>>) {
        // get the current list of items in data type
        val currentItemList = dataType.value!!.toMutableList()
        val id = settings.id

        // get the number of child items associated with the item we are collapsing (if the item even has child items)
        val childItemCount = expandedItemCounts[id] ?: 0

        // create a new list
        val newItemMutList = mutableListOf<FilterSetting>()

        // copy elements to the new list except ones that are children of the collapsed item
        currentItemList.forEachIndexed { i, item ->
            if (i > position && i <= position + childItemCount) return@forEachIndexed
            newItemMutList.add(item)
        }

        // set the new list
        dataType.value = newItemMutList
        // remove item from expandedItems list
        expandedItemCounts.remove(id)
        // notify recycler view of collapsed item
        toggledLiveData.value = Pair(settings, false)
    }

    /**
     * Inserts a blank-named copy of the parent with view type 4 at position+1, then the
     * subcategories from position+2. It records subcategory count plus one so collapse also
     * removes the subtitle. For example, a parent at 3 with 2 subcategories gets rows 4 to 6 and a
     * count of 3.
     */
    private fun expandCategory(position: Int, settings: FilterSetting, dataType: MutableLiveData<List<FilterSetting>>) {
        val id = settings.id

        // get the current list of items in data type
        val currentItemList = dataType.value!!.toMutableList()

        val subCategoryTitle = FilterSetting(settings)
        subCategoryTitle.name = ""
        subCategoryTitle.viewType = 4

        currentItemList.add(position + 1, subCategoryTitle)
        // get the batch of child list items to insert in data type
        val subCategories = filterRepository.getSubcategories(settings, appsAndSitesLiveData.value!!)

        // combine the two lists and set them
        currentItemList.addAll(position + 2, subCategories)
        dataType.value = currentItemList
        // add the item to expandedItems list
        expandedItemCounts[id] = subCategories.size + 1
        // notify recycler view of expanded item
        toggledLiveData.value = Pair(settings, true)
    }

    /**
     * Looks up the parent category by parentCatId and gives the setting "Off" if the parent is
     * default-off for the current level, otherwise "On". If the parent is not cached, the setting
     * is left unchanged.
     */
    internal suspend fun inheritCategoryToggle(setting: FilterSetting) {
        val categoryId = setting.parentCatId.toString()
        val category = filterRepository.getSettingFromCache(categoryId) ?: return

        val currentFilterLevel = loadCurrentFilterLevel()
        val defaultState = when (category.isDefaultOffForFilterLevel(currentFilterLevel?.level)) {
            true -> "Off"
            else -> "On"
        }

        setting.state = defaultState
    }

    /**
     * Mutates both arguments. A saved toggle overrides a default row's state, and a default row
     * with no toggle writes its state into the map. A toggle whose id is not cached for rangeId is
     * dropped, though the row stays. For example, defaults 3 and 5 with map {"5":"Off","9":"On"}
     * give 3 its default state (also written into the map), set 5 to Off and append 9 from the
     * cache.
     */
    private suspend fun combineDefaultsWithToggles(rangeId: Int, categories: ArrayList<FilterSetting>, toggleMap: MutableMap<String, String>, isCategory: Boolean = true): ArrayList<FilterSetting> {
        val toggleIds = hashSetOf<String>()

        for (category in categories) {
            val id = category.id.toString()
            hiddenToggleIds.forEach { toggleMap.remove(it.toString()) }
            val key = filterRepository.getSettingFromCache(id, rangeId)
            if (key == null) {
                toggleMap.remove(id)
                continue
            }

            if (toggleMap.containsKey(id)) {
                category.state = toggleMap[id]
            } else {
                toggleMap[id] = category.state
            }

            toggleIds.add(id)
        }

        // toggles that have no matching setting in the default list
        val togglesToBeAdded = toggleMap.keys - toggleIds

        togglesToBeAdded.forEach { toggle ->
            val categoryToBeAdded =
                when (val setting = filterRepository.getSettingFromCache(toggle, rangeId)) {
                    null -> return@forEach
                    else -> setting
                }

            // With isCategory true, the appended row takes its parent's default and that state is
            // written back to the map; otherwise the saved toggle value is applied to the row.
            if (isCategory) {
                inheritCategoryToggle(categoryToBeAdded)
                toggleMap[categoryToBeAdded.id.toString()] = categoryToBeAdded.state
            }
            else categoryToBeAdded.state = toggleMap[toggle]

            categories.add(categoryToBeAdded)
        }

        // Sorting runs after appending, so added rows are placed among the defaults rather than at
        // the end.
        categories.sortWith(FilterSettingComparator())

        return categories
    }

    /**
     * Sets the flag to true only for Status.ERROR and to false for every other status. postValue
     * lets this run from any thread.
     */
    private fun syncErrorObserver(sync: MediatorLiveData<Resource<Boolean>>, it: Resource<Boolean>) {
        sync.value = it
        val fetchSuccess = it.status === Status.ERROR
        if (fetchSuccess) {
            syncErrorLiveData.postValue(true)
        } else {
            syncErrorLiveData.postValue(false)
        }
    }

    /**
     * Returns the launched Job, so levelLiveData may not hold the new level yet when
     * updateFilterLevel moves on.
     */
    private fun setCurrentFilterLevel(level: FilterLevel?) = viewModelScope.launch(dispatchers.ioDispatcher) {
        levelLiveData.value = level
        savedStateHandle.set(levelKey, levelLiveData.value)
    }

    private fun setFilterDesc(descId: Int) = viewModelScope.launch(dispatchers.ioDispatcher) {
        filterDescLiveData.value = descId
        savedStateHandle.set(descKey, filterDescLiveData.value)
    }

    /**
     * Writes the same key that sync results update, so marking edits dirty and recording a sync
     * error are the same state.
     */
    internal fun setFilterDirty(isSetupDirty: Boolean) = viewModelScope.launch(dispatchers.ioDispatcher) {
        syncErrorLiveData.value = isSetupDirty
        savedStateHandle.set(dirtyKey, syncErrorLiveData.value)
    }

    /**
     * Does nothing if the custom list has not been published; otherwise the row is appended to a
     * copy, its toggle saved, and the copy published.
     */
    fun addCustomFilter(customFilter: FilterSetting) {
        val currentCustomSites = getCustomSitesLiveData().value?.toMutableList()
        currentCustomSites?.let {
            it.add(customFilter)
            saveFilterToggle(customFilter)
            customSitesLiveData.setValue(it)
        }
    }

    /**
     * True only for an enabled setting whose id is 64.
     */
    fun isFacebookFilterOn(filterSetting: FilterSetting): Boolean {
        return filterSetting.isOn && filterSetting.id == 64
    }

    /**
     * True only for an enabled setting whose id is 193.
     */
    fun isSpecialFilterOn(filterSetting: FilterSetting): Boolean {
        return filterSetting.isOn && 193 == filterSetting.id
    }

    /**
     * Checks range B before range C, so an id in both is stored as an app. Custom sites (id -1)
     * are keyed by name. Each write stores the whole map under its saved key.
     */
    fun saveFilterToggle(filterSetting: FilterSetting) {
        val id = filterSetting.id.toString()
        val isPlatform = UiHelper.isInRangeB(filterSetting.id)
        if (isPlatform) {
            appsAndSitesToggles[id] = filterSetting.state
            savedStateHandle[appsTogglesKey] = appsAndSitesToggles
        } else if (UiHelper.isInRangeC(filterSetting.id)) {
            privacyAndSafetyToggles[id] = filterSetting.state
            savedStateHandle[privacyTogglesKey] = privacyAndSafetyToggles
        } else if (filterSetting.id == -1) {
            customToggles[filterSetting.name] = filterSetting.state
            savedStateHandle[customSitesTogglesKey] = customToggles
        } else {
            categoriesToggles[id] = filterSetting.state
            savedStateHandle[catsTogglesKey] = categoriesToggles
        }

        setFilterDirty(true)
    }

    /**
     * A row counts as blocked when it is neither on nor unmanaged. The result is true when exactly
     * one of ids 64 and 66 is blocked; for example, 64 Off and 66 On gives true. A missing row
     * counts as not blocked.
     */
    fun hasInstaFbClash(): Boolean {
        var instaState = false
        var fbState = false
        appsAndSitesLiveData.value?.let {
            for (adapterItem in it) {
                if (!UiHelper.isInRangeB(adapterItem.id)) continue
                if (adapterItem.id == 64) instaState = !adapterItem.isOn && !adapterItem.isUnmanaged
                if (adapterItem.id == 66) fbState = !adapterItem.isOn && !adapterItem.isUnmanaged
            }
        }
        val result = instaState xor fbState
        AppLog.logDebug(TAG, "checkForInstaFbClash $result")
        return result
    }

    /**
     * Treats a missing value as false.
     */
    fun hasSyncError(): Boolean {
        return syncErrorLiveData.value ?: false
    }

    fun isSetupFlag(): Boolean {
        return isSetup
    }

    fun getSavedStateHandle(): SavedStateHandle {
        return savedStateHandle
    }

    fun getFilterRepository(): FilterRepository {
        return filterRepository
    }

    fun getProfileRepository(): ProfileRepository {
        return profileRepository
    }

    fun isSetupMode(): Boolean {
        return isSetup
    }

    fun getDispatchers(): CoroutineDispatchers {
        return dispatchers
    }

    /**
     * Stays -1 until updateCustomPosition has run.
     */
    fun getCustomFilterPosition(): Int {
        return customFilterPair.second
    }

    fun getSelectedName(): String? {
        return selectedName
    }

    fun setSelectedName(name: String?) {
        selectedName = name
    }

    fun deleteAddedUser(): LiveData<Resource<Boolean>> {
        AppLog.logDebug(TAG, "Deleting added user, user canceled add process")
        return profileRepository.deleteAddedUser()
    }

    /**
     * Rebuilds without clearing toggles, in setup mode if any category was recently searched,
     * otherwise if the dirty flag or isSetup is set. It then waits the default remove plus add
     * durations (120 ms each, 240 ms total) and re-assigns the same apps list so observers receive
     * it again after the animations.
     */
    fun notifyAppsUpdated() {
        viewModelScope.launch {
            val filterLevel = loadCurrentFilterLevel()
            val setupMode = if (recentCategories.isEmpty()) (syncErrorLiveData.value == true) || isSetup else true
            updateFilterLevel(filterLevel, false, setupMode)
            // wait for the list animations to finish
            val animator: RecyclerView.ItemAnimator = DefaultItemAnimator()
            delay(animator.removeDuration + animator.addDuration)
            withContext(dispatchers.ioDispatcher) {
                appsAndSitesLiveData.value = appsAndSitesLiveData.value
            }
        }
    }

    /**
     * A setup run (fromSetupProcess) clears the apps, category and privacy maps, but not custom
     * sites, and seeds apps with the hidden toggles. Expansion state is always reset, since
     * rebuilt lists invalidate the recorded positions.
     */
    fun updateFilterLevel(filterLevel: FilterLevel?, fromSetupProcess: Boolean = true, setupMode: Boolean = true) {
        AppLog.logError(TAG, "updateFilterLevel" + " $filterLevel")
        if (fromSetupProcess) {
            appsAndSitesToggles.clear()
            categoriesToggles.clear()
            privacyAndSafetyToggles.clear()
            appsAndSitesToggles.putAll(hiddenAppsAndSitesToggles)
        }

        expandedItemCounts.clear()

        setCurrentFilterLevel(filterLevel)

        updateFilterDesc(filterLevel)

        viewModelScope.launch(dispatchers.defaultDispatcher) {
            withContext(dispatchers.ioDispatcher) {
                setFilterDirty(setupMode)
            }
            // With a null or NONE level, only the dirty flag changes and the published lists keep
            // their previous contents.
            if (filterLevel == null || isLevelNone(filterLevel)) return@launch
            val privacyAndSafetyItems = getPrivacyAndSafetySection(filterLevel)
            AppLog.logDebug(TAG, "getPrivacyAndSafetySection: $privacyAndSafetyItems")
            withContext(dispatchers.ioDispatcher) {
                privacyListLiveData.value = privacyAndSafetyItems
                // fromSetupProcess reaches combineDefaultsWithToggles as isCategory, so rows for
                // orphan toggles inherit their parent's default only in setup runs. The privacy
                // list is set before the tabs, which are built in order.
                updateFilterTab(filterLevel, 0, fromSetupProcess)
                updateFilterTab(filterLevel, 1, fromSetupProcess)
                updateFilterTab(filterLevel, 2, fromSetupProcess)
            }
        }
    }

    /**
     * Maps KID, TEEN and ADULT to their description strings; NONE, null or any other level gets
     * R.string.empty.
     */
    fun updateFilterDesc(filterLevel: FilterLevel?) {
        val descId = when (filterLevel) {
            FilterLevel.KID -> R.string.filterkid_desc
            FilterLevel.TEEN -> R.string.filterteen_desc
            FilterLevel.ADULT -> R.string.filteradult_desc
            else -> R.string.empty
        }

        AppLog.logDebug(TAG, "updateFilterDesc $descId")

        setFilterDesc(descId)
    }

    /**
     * In setup the setting is forced to "On" and saved; otherwise its toggle is removed so it
     * falls back to its default.
     */
    fun toggleHiddenApps(filterHidden: FilterSetting, isSetup: Boolean) {
        viewModelScope.launch {
            if (isSetup) {
                filterHidden.state = "On"
                saveFilterToggle(filterHidden)
            } else {
                removeToggle(filterHidden)
            }
        }
    }

    /**
     * Flips between two states: "On" becomes "Off", and any other state becomes "On".
     */
    fun togglePrivacyAndSafety(filterSetting: FilterSetting) {
        AppLog.logError(TAG, "togglePrivacyAndSafety: $filterSetting")
        if (filterSetting.isOn) filterSetting.state = "Off"
        else filterSetting.state = "On"
        saveFilterToggle(filterSetting)
    }

    /**
     * Checks range C before B here, the reverse of saveFilterToggle, when choosing which list to
     * edit. The parent is collapsed if a count is recorded for it, otherwise expanded.
     */
    fun toggleExpansion(position: Int, parentCategory: FilterSetting) {
        val expandedId = parentCategory.id

        val dataType = when {
            UiHelper.isInRangeC(expandedId) -> privacyListLiveData
            UiHelper.isInRangeB(expandedId) -> appsAndSitesLiveData
            else -> categoriesLiveData
        }

        if (expandedItemCounts.containsKey(expandedId)) collapseCategory(position, parentCategory, dataType)
        else expandCategory(position, parentCategory, dataType)
    }

    /**
     * Cycles through three states: On to Off, Off to Unmanaged, and anything else to On.
     */
    fun toggleFilterState(filterSetting: FilterSetting) {
        if (filterSetting.isOn) filterSetting.state = "Off"
        else if (filterSetting.isOff) filterSetting.state = "Unmanaged"
        else filterSetting.state = "On"
        saveFilterToggle(filterSetting)
    }

    /**
     * Does nothing if the custom list is unpublished; an index outside the list makes get throw
     * IndexOutOfBoundsException.
     */
    fun removeCustomFilter(filterPosition: Int) {
        val customSites = getCustomSitesLiveData().value?.toMutableList()
        val customFilter: FilterSetting? = customSites?.get(filterPosition)

        customFilter?.let {
            removeToggle(it)
            customSites?.removeAt(filterPosition)
            customSitesLiveData.setValue(customSites)
        }
    }

    /**
     * Requires a parent category that is a FilterSetting with an id other than -1. Adding happens
     * only when isCategory is true and the category is new; every other call removes both the
     * category and the app name.
     */
    fun updateRecentlySearched(app: FilterSetting, isCategory: Boolean) {
        val category = app.parentCategory

        if (category !is FilterSetting || category.id == -1) {
            AppLog.logWarning(TAG, "updateRecentlySearched adding category when should only be platform")
            return
        }

        if (isCategory && !recentCategories.contains(category)) {
            recentCategories.add(category)
            recentlySearchedNames.add(app.name)
        } else {
            recentCategories.remove(category)
            recentlySearchedNames.remove(app.name)
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored names.
     */
    fun getRecentlySearched(): List<String> {
        return recentlySearchedNames.toList()
    }

    fun getProfileName(): String? {
        return profileRepository.getProfileName()
    }

    /**
     * Keeps the stored filter and recomputes its position in the published apps list.
     */
    fun updateCustomPosition() {
        val position = findAppIndex(customFilterPair.first)
        customFilterPair = customFilterPair.copy(customFilterPair.first, position)
        AppLog.logDebug(TAG, "position of existing custom: $customFilterPair")
    }

    /**
     * Replaces the filter but keeps the previously computed position.
     */
    fun setCustomFilter(app: FilterSetting) {
        customFilterPair = customFilterPair.copy(first = app)
        AppLog.logDebug(TAG, customFilterPair.toString())
    }

    fun resetCustomFilter() {
        customFilterPair = Pair(emptyFilter, -1)
    }

    /**
     * A null argument falls back to the current level; isLevelNoneOrNull below is also true when
     * both are null.
     */
    fun isLevelNone(filterLevel: FilterLevel? = null): Boolean = (filterLevel ?: levelLiveData.value) == FilterLevel.NONE

    fun isLevelNoneOrNull(filterLevel: FilterLevel?): Boolean = ((filterLevel ?: levelLiveData.value) == FilterLevel.NONE) || (filterLevel ?: levelLiveData.value) == null

}
