package com.telleria.circlehome.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telleria.circlehome.model.ProfileBadgeItem

/**
 * Badges per profile (ProfileBadgeItem table); ProfileBadgeDaoImpl implements it.
 */
@Dao
interface ProfileBadgeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProfileBadges(vararg items: ProfileBadgeItem)

    /** Re-emits the whole list whenever the table changes. */
    @Query("SELECT * FROM ProfileBadgeItem")
    fun getProfileBadges(): LiveData<List<ProfileBadgeItem>>
}
