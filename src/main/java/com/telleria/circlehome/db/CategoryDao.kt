package com.telleria.circlehome.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telleria.circlehome.model.Category

/**
 * Reads and writes the Category table; CategoryDaoImpl implements it. The id ranges follow the
 * filter lists (UiHelper.isInRangeB / isInRangeC): categories below 64, platforms 64 to 191 and
 * from 256 up, privacy and safety 192 to 255. Booleans are stored as 1/0, so a `hidden` flag of
 * true drops the rows stored as 1.
 */
@Dao
interface CategoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(vararg categories: Category)

    @Query("SELECT * FROM category")
    suspend fun readAllCategories(): List<Category>

    /** Ids of the platforms that are hidden or shown on request only. */
    @Query("SELECT id FROM category WHERE ((id BETWEEN :minId AND :maxId) OR id >= :level1Count) AND (hidden LIKE :platform OR onrequest LIKE :platform)")
    suspend fun readHiddenPlatformIds(
        minId: Int = PLATFORM_MIN_ID,
        maxId: Int = PLATFORM_MAX_ID,
        level1Count: Int = PLATFORM_UPPER_MIN_ID,
        platform: String = "1",
    ): List<Int>

    @Query("SELECT * FROM category WHERE ((id BETWEEN :minId AND :maxId) OR id >= :level1Count) AND mainCategory NOT LIKE :mainCatId AND hidden NOT LIKE :hidden")
    suspend fun readAllPlatforms(
        minId: Int = PLATFORM_MIN_ID,
        maxId: Int = PLATFORM_MAX_ID,
        level1Count: Int = PLATFORM_UPPER_MIN_ID,
        mainCatId: Int = AD_BLOCKING_CATEGORY_ID,
        hidden: Boolean = true,
    ): List<Category>

    @Query("SELECT * FROM category WHERE ((id BETWEEN :level1Start AND :level1End) OR id >= :primaryMinId) AND (hidden NOT LIKE :hidden AND onrequest NOT LIKE :hidden)")
    suspend fun readVisiblePlatforms(
        level1Start: Int = PLATFORM_MIN_ID,
        level1End: Int = PLATFORM_MAX_ID,
        primaryMinId: Int = PLATFORM_UPPER_MIN_ID,
        hidden: Boolean = true,
    ): List<Category>

    @Query("SELECT * FROM category WHERE id >= :level1Min AND id < :level1Max AND (hidden NOT LIKE :hidden AND onrequest NOT LIKE :hidden AND id NOT LIKE :primaryMinId)")
    suspend fun readVisibleCategories(
        level1Min: Int = CATEGORY_MIN_ID,
        level1Max: Int = PLATFORM_MIN_ID,
        hidden: Boolean = true,
        primaryMinId: Int = PLATFORM_UPPER_MIN_ID,
    ): List<Category>

    @Query("SELECT * FROM category WHERE mainCategory = :mainCategory AND (hidden NOT LIKE :hidden AND onrequest NOT LIKE :hidden)")
    suspend fun readChildPlatforms(mainCategory: Int, hidden: Boolean = true): List<Category>

    @Query("SELECT * FROM category WHERE id BETWEEN :minId AND :maxId")
    suspend fun readPrivacyAndSafetySection(
        minId: Int = PRIVACY_MIN_ID,
        maxId: Int = PRIVACY_MAX_ID,
    ): List<Category>

    @Query("SELECT * FROM category WHERE id = :platform")
    suspend fun getCategoryById(platform: Int): Category?

    companion object {
        const val CATEGORY_MIN_ID = 0
        const val PLATFORM_MIN_ID = 64
        const val PLATFORM_MAX_ID = 191
        const val PRIVACY_MIN_ID = 192
        const val PRIVACY_MAX_ID = 255
        const val PLATFORM_UPPER_MIN_ID = 256

        /** The ad-blocking category, which the filter lists never show (FilterRepository). */
        const val AD_BLOCKING_CATEGORY_ID = 192
    }
}
