package data

import android.app.Application
import app.focustime.FocusTimeRepository2
import com.telleria.circlehome.db.CategoryDao
import com.telleria.circlehome.db.CircleDatabase
import com.telleria.circlehome.db.ProfileDao
import javax.inject.Singleton

/**
 * Supplies the Room database, opened from the application context, and its DAOs.
 */
class DataModule(
    private val application: Application
) {

    @Singleton
    fun provideCircleDatabase(): CircleDatabase =
        CircleDatabase.getDatabase(application.applicationContext)

    fun provideProfileDao(db: CircleDatabase): ProfileDao = db.getProfileDao()

    fun provideCategoryDao(db: CircleDatabase): CategoryDao = db.getCategoryDao()

    fun provideFocusTimeDao(db: CircleDatabase): FocusTimeRepository2 = db.getScheduleDao()
}
