package di

import android.app.Application
import javax.inject.Singleton

/**
 * Supplies the application object to the graph.
 */
class ApplicationModule(
    private val application: Application
) {

    @Singleton
    fun provideApplication(): Application = application
}
