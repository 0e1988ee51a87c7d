/*
 * Reads category and platform rows from a local DAO and turns them into FilterSetting and
 * FocusTimeItem lists, while a static job refreshes that DAO from the network. getAllCategories
 * fetches the category list through a NetworkBoundResource, parses it with Moshi and stores each
 * top-level category plus one child row per nested app, linked by mainCategory. Every instance
 * read goes through the nullable cache, so a missing DAO gives null or an empty list instead of an
 * error. mapToRelatedCategories attaches a parent or children to a setting, and the list builders
 * call it on each item they produce.
 */
package com.telleria.circlehome.filter.repositories

import android.content.Context
import app.api.CircleApi
import com.telleria.circlehome.db.CategoryDao
import com.telleria.circlehome.db.CircleDatabase
import com.telleria.circlehome.filter.model.FilterLevel
import com.telleria.circlehome.filter.model.FilterSetting
import com.telleria.circlehome.focustime.model.FocusTimeItem
import com.telleria.circlehome.model.Category
import com.telleria.circlehome.net.ServiceFactory
import com.telleria.circlehome.net.VccClient
import com.telleria.circlehome.net.utils.NetworkBoundResource
import com.telleria.circlehome.net.utils.RetrofitUtils
import com.telleria.circlehome.net.utils.Status
import com.telleria.circlehome.utils.AppLog
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.telleria.circlehome.focustime.model.FocusTimeComparator
import java.io.IOException
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

/**
 * The DAO may be null; each read uses a safe call, so callers get null or an empty list rather
 * than an exception.
 */
open class FilterRepository(
    private val cache: CategoryDao?,
) {

    companion object {
        val tag: String = FilterRepository::class.java.canonicalName ?: ""

        // categories that are returned but we should not show
        val hiddenCategoryIds: Set<Int> = setOf(192)

        /**
         * Returns null when CircleDatabase yields no instance, which makes getAllCategories stop
         * before any network call.
         */
        private fun loadDatabase(context: Context): CategoryDao? {
            val database = CircleDatabase.getInstance(context)
            return database?.getCategoryDao()
        }

        /**
         * Runs in GlobalScope on the IO dispatcher, so it is not bound to any lifecycle; the
         * returned Job is the only handle for cancelling it.
         */
        @JvmStatic
        fun getAllCategories(ctx: Context): Job =
            GlobalScope.launch(Dispatchers.IO) {
                val adminService = VccClient(ctx).createService() as CircleApi
                val categoryDao = loadDatabase(ctx) ?: return@launch

                val nbr = object : NetworkBoundResource<ResponseBody, List<Category>>() {
                    override fun createCall(): Call<ResponseBody> {
                        return adminService.categories
                    }

                    override suspend fun loadFromDb(): List<Category> {
                        var locks = categoryDao.readAllCategories()
                        return locks
                    }

                    @Throws(IOException::class)
                    override fun processResponse(resp: Response<ResponseBody>): List<Category>? {
                        val respStr: String = RetrofitUtils.parseResponseBody(resp)
                        val moshi = Moshi.Builder().build()
                        val type: Type = Types.newParameterizedType(List::class.java, Category::class.java)
                        val jsonAdapter: JsonAdapter<List<Category>> =
                            moshi.adapter(type)
                        val listResponse = jsonAdapter.fromJson(respStr)
                        AppLog.logDebug(tag, "V2 get categories: $listResponse")
                        return listResponse
                    }

                    // Only top-level rows are filtered against hiddenCategoryIds; the app loop
                    // below iterates the unfiltered items, so apps nested under a hidden category
                    // are still inserted.
                    override suspend fun saveCallResult(items: List<Category>?) {
                        if (items != null) {
                            val validCategories = items.filter { it.id !in hiddenCategoryIds }
                            categoryDao.insertCategories(*validCategories.toTypedArray())
                        }

                        items?.forEach { category ->
                            category.apps?.let { apps ->
                                apps.forEach { app ->
                                    var c = app.toCategory()
                                    // Each app row links to its parent through the parent's id as
                                    // a string and takes the parent's enabled flag; for a category
                                    // with id 12, every app row gets mainCategory "12".
                                    c.mainCategory = category.id.toString()
                                    c.enabled = category.enabled
                                    categoryDao.insertCategories(c)
                                }
                            }
                        }
                    }
                }

                // observeForever must be called on the main thread, hence the switch; the observer
                // only logs the final status or data.
                withContext(Dispatchers.Main) {
                    nbr.asLiveData().observeForever {
                        if (it.status == Status.SUCCESS) {
                            AppLog.logDebug(tag, "getAllCategories Success: ${it.data}")
                        } else {
                            AppLog.logDebug(tag, "getAllCategories Status: ${it.status}, ${it.message}")
                        }
                    }
                }

            }

    }

    suspend fun readCategory(id: Int) : Category? {
        return cache?.getCategoryById(id)
    }

    suspend fun readChildPlatforms(parentId: Int): List<Category>? {
        return cache?.readChildPlatforms(parentId)
    }

    suspend fun readVisibleCategories(): List<Category> {
        return cache?.readVisibleCategories() ?: emptyList()
    }

    suspend fun readVisiblePlatforms(): List<Category> {
        return cache?.readVisiblePlatforms() ?: emptyList()
    }

    suspend fun readAllPlatforms(): List<Category> {
        return cache?.readAllPlatforms() ?: emptyList()
    }

    suspend fun readPrivacyAndSafetySection(): List<Category>? {
        return cache?.readPrivacyAndSafetySection()
    }

    suspend fun readHiddenPlatformIds(): List<Int> {
        return cache?.readHiddenPlatformIds() ?: emptyList()
    }

    /**
     * Every platform from readAllPlatforms becomes a view type 1 setting, and
     * mapToRelatedCategories then attaches its parent category.
     */
    suspend fun getAllHiddenPlatforms(): List<FilterSetting> {
        val platforms = readAllPlatforms()
        val appsAndSitesList = ArrayList<FilterSetting>()

        for (platform in platforms) {
            val filterSetting = platform.toFilterSetting(1)
            mapToRelatedCategories(filterSetting)
            appsAndSitesList.add(filterSetting)
        }

        return appsAndSitesList
    }

    suspend fun getAllFocusTimePlatforms(): List<FocusTimeItem> {
        val platforms = readAllPlatforms()
        return platforms.map { it.toFocusTimeItem(1) }
    }

    /**
     * Builds a two-level list: visible categories as view type 2, sorted with FocusTimeComparator,
     * each holding its child platforms as view type 1 items.
     */
    suspend fun getCategoriesAndChildPlatforms(): List<FocusTimeItem> {
        val list = ArrayList<FocusTimeItem>()

        val categories = readVisibleCategories()
        categories.let {
            for(category in it) {
                list.add(category.toFocusTimeItem(2))
            }
        }
        list.sortWith(FocusTimeComparator())

        for (i in list.indices) {
            // The category is read again by id to get the name and description used for the
            // children and the header.
            val parentCategory = readCategory(list[i].categoryId)?.toFocusTimeItem(2)
            val childPlatforms = readChildPlatforms(list[i].categoryId)

            childPlatforms?.let {
                for (platform in it) {
                    AppLog.logDebug(tag, "//DEBUG Parent category description: ${parentCategory?.description}")
                    val child = platform.toFocusTimeItem(1)
                    // Each child carries its parent's name, and the children are sorted after all
                    // of them have been added.
                    child.categoryName = parentCategory?.name
                    list[i].childApps.add(child)
                }
            }
            list[i].childApps.sortWith(FocusTimeComparator())

            // The description header (id -1, view type 4) is inserted at index 0 after sorting, so
            // it always stays first among the children.
            if (parentCategory?.description != null) {
                list[i].childApps.add(
                    0,
                    FocusTimeItem(
                        -1,
                        parentCategory.description ?: "",
                        "",
                        false,
                        4
                    )
                )
            }
        }

        return list
    }

    /**
     * View type 1 looks up its parent through parentCatId, and view type 2 loads children whose
     * parent is its own id; any other view type is left unchanged.
     */
    suspend fun mapToRelatedCategories(filterSetting: FilterSetting) {
        val id = filterSetting.id
        val viewType = filterSetting.viewType

        if(viewType == 1) {
            val category = readCategory(filterSetting.parentCatId)
            filterSetting.setParentCategory(category?.toFilterSetting(2))
        } else if(viewType == 2) {
            val childPlatforms = readChildPlatforms(id)
            childPlatforms?.let {
                for(platform in it) {
                    filterSetting.addChildCategory(platform.toFilterSetting(1))
                }
            }
        }
    }

    open suspend fun getSettingFromCache(id: String, viewType: Int = -1) : FilterSetting? {

        // Integer.parseInt throws NumberFormatException for a non-numeric id; an unknown id
        // returns null and skips the mapping.
        val category = readCategory(Integer.parseInt(id))
        val filterSetting = category?.toFilterSetting(viewType)
        if (filterSetting != null) {
            mapToRelatedCategories(filterSetting)
        }
        return filterSetting
    }

    /**
     * Settings are built as view type 8 without related categories; a null result from the cache
     * gives an empty list.
     */
    open suspend fun getPrivacyAndSafetyList(filterLevel: FilterLevel): ArrayList<FilterSetting> {
        val appsAndSitesList = ArrayList<FilterSetting>()
        val categories = readPrivacyAndSafetySection()
        if (categories != null) { // if we do not retrieve categories from cache then it failed
            for (category in categories) {

                AppLog.logDebug(tag, "Retrieved category: $category")
                val filterSetting = category.toFilterSetting(8)
                AppLog.logDebug(tag, "Mapped FilterSetting: $filterSetting")

                // In this list, a true result from isDefaultOffForFilterLevel sets the state to
                // "On", and false sets "Off".
                if(filterSetting.isDefaultOffForFilterLevel(filterLevel.level)) {
                    filterSetting.setState("On")
                } else {
                    filterSetting.setState("Off")
                }

                appsAndSitesList.add(filterSetting)
            }
        }
        return appsAndSitesList
    }

    open suspend fun getFilterSettingList(filterLevel: FilterLevel, viewType: Int): List<FilterSetting> {
        // View type 2 selects visible categories; any other value selects visible platforms, and
        // that same viewType is passed to toFilterSetting.
        val filterQuery: suspend () -> List<Category> = if (viewType == 2) {
            ::readVisibleCategories
        } else {
            ::readVisiblePlatforms
        }

        val appsAndSitesList = ArrayList<FilterSetting>()
        val categories: List<Category> = filterQuery()

        for (category in categories) {
            val filterSetting = category.toFilterSetting(viewType)
            mapToRelatedCategories(filterSetting)
            // Here a true result from isDefaultOffForFilterLevel sets "Off", and false sets "On".
            if(filterSetting.isDefaultOffForFilterLevel(filterLevel.level)) {
                filterSetting.setState("Off")
            } else {
                filterSetting.setState("On")
            }
            appsAndSitesList.add(filterSetting)
        }

        return appsAndSitesList
    }

    /**
     * Filters the given list in memory without a DAO read, keeping items whose parentCatId equals
     * the parent's id and dropping view type 4 header items.
     */
    fun getSubcategories(parentCategory: FilterSetting, appsAndSitesList: List<FilterSetting>): List<FilterSetting> {
        val categoryList = ArrayList<FilterSetting>()
        for (appOrSite in appsAndSitesList) {
            if (appOrSite.parentCatId == parentCategory.id && appOrSite.viewType != 4) {
                categoryList.add(appOrSite)
            }
        }
        AppLog.logError(tag, "getSubcategories: $categoryList")
        return categoryList
    }
}
