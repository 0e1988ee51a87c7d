package di

import com.telleria.circlehome.logic.CoroutineDispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import javax.inject.Singleton

/**
 * Supplies the coroutine dispatchers the view models run their work on. The callers set LiveData
 * values, start syncs and observe inside ioDispatcher, so it is the main dispatcher; the heavy
 * work goes to defaultDispatcher.
 */
class CoreModule {

    @Singleton
    fun provideCoroutineDispatchers(): CoroutineDispatchers = object : CoroutineDispatchers {
        override val ioDispatcher: CoroutineDispatcher = Dispatchers.Main

        override val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
    }
}
