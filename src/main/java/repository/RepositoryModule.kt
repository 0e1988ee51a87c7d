package repository

import android.app.Application
import app.focustime.FocusTimeRepository2
import com.telleria.circlehome.db.CategoryDao
import com.telleria.circlehome.db.ProfileDao
import com.telleria.circlehome.filter.repositories.FilterRepository
import com.telleria.circlehome.focustime.repositories.FocusTimeRepository
import com.telleria.circlehome.repositories.ProfileRepository
import javax.inject.Singleton

/**
 * Builds the repositories the screens get injected, from the DAOs of DataModule.
 */
class RepositoryModule(
    private val application: Application
) {

    @Singleton
    fun provideProfileRepository(profileDao: ProfileDao?): ProfileRepository =
        ProfileRepository(application, profileDao)

    @Singleton
    fun provideFilterRepository(categoryDao: CategoryDao?): FilterRepository =
        FilterRepository(categoryDao)

    @Singleton
    fun provideFocusTimeRepository(
        focusTimeDao: FocusTimeRepository2?,
        categoryDao: CategoryDao?
    ): FocusTimeRepository = FocusTimeRepository(application, focusTimeDao, categoryDao)
}
