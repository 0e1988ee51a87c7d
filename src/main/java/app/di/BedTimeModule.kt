/*
 * Builds a BedTimeRepository from the application context and the shared CircleDatabase, giving it
 * the database's bed-time DAO.
 */
package app.di

import android.app.Application
import android.util.Log
import com.telleria.circlehome.db.CircleDatabase
import com.telleria.circlehome.repositories.BedTimeRepository
import javax.inject.Singleton

class BedTimeModule(
    private val application: Application
) {

    @Singleton
    fun provideBedTimeRepository(): BedTimeRepository {
        Log.d(TAG, "provideSchoolModeRepo")
        val appContext = application.applicationContext
        val db = CircleDatabase.getDatabase(appContext)
        // If getDatabase yields null, the safe call passes a null DAO instead of failing here.
        return BedTimeRepository(application, db?.bedTimeDao)
    }

    companion object {
        private val TAG = BedTimeModule::class.java.canonicalName
    }

}
