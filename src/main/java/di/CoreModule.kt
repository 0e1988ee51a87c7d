package di

import com.telleria.circlehome.logic.CoroutineDispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import javax.inject.Singleton

/**
 * Supplies the coroutine dispatchers the view models run their work on.
 */
class CoreModule {

    @Singleton
    fun provideCoroutineDispatchers(): CoroutineDispatchers = object : CoroutineDispatchers {
        override val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

        override val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
    }
}
