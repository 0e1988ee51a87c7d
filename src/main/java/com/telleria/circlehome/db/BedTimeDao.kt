package com.telleria.circlehome.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telleria.circlehome.model.BedTime

/**
 * Bed times per profile (BedTime table, keyed by id and pid); BedTimeDao_Impl implements it.
 */
@Dao
interface BedTimeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBedTimes(vararg bedTimes: BedTime)

    /** The bed time with this id of the profile, or null. */
    @Query("SELECT * FROM BedTime WHERE pid = :pid AND id = :id")
    suspend fun getBedTimeByProfileAndDay(pid: Int, id: Int): BedTime?

    @Query("SELECT * FROM BedTime WHERE pid = :pid AND name = :name")
    suspend fun getBedTimeByProfileAndName(pid: Int, name: String): BedTime?

    @Query("SELECT * FROM BedTime")
    suspend fun getAllBedTimes(): List<BedTime>

    /** Removes every bed time of the profile. */
    @Query("DELETE FROM BedTime WHERE pid = :pid")
    suspend fun deleteBedTime(pid: Int)
}
