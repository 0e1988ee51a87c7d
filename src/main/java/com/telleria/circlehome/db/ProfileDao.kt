package com.telleria.circlehome.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telleria.circlehome.model.CategorySwitch
import com.telleria.circlehome.model.CustomSwitch
import com.telleria.circlehome.model.PlatformSwitch
import com.telleria.circlehome.model.Profile

/**
 * Reads and writes the Profile table, keyed by the text pid; ProfileDaoImpl implements it.
 */
@Dao
interface ProfileDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProfiles(vararg profiles: Profile)

    @Query("UPDATE profile SET customSwitches = :customSwitches WHERE pid = :profileId")
    suspend fun updateCustomSwitches(profileId: String, customSwitches: List<CustomSwitch>)

    @Query("UPDATE profile SET platformSwitches = :platformSwitches WHERE pid = :profileId")
    suspend fun updatePlatformSwitches(profileId: String, platformSwitches: List<PlatformSwitch>)

    @Query("UPDATE profile SET name = :name WHERE pid = :profileId")
    suspend fun updateProfileNickname(profileId: String, name: String)

    @Query("SELECT * from profile WHERE pid = :profileId")
    suspend fun getProfileById(profileId: String): Profile?

    @Query("UPDATE profile SET ageCategory = :ageCategory WHERE pid = :profileId")
    suspend fun updateAgeCategory(profileId: String, ageCategory: String)

    @Query("UPDATE profile SET categorySwitches = :categorySwitches WHERE pid = :profileId")
    suspend fun updateCategorySwitches(profileId: String, categorySwitches: List<CategorySwitch>)

    @Query("DELETE from profile WHERE pid = :profileId")
    suspend fun deleteProfile(profileId: String)

    @Query("DELETE from profile")
    suspend fun deleteAllProfiles()
}
