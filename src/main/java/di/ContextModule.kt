package di

import android.content.Context

/**
 * Supplies the application context to the graph.
 */
class ContextModule(
    private val context: Context
) {

    fun provideContext(): Context = context
}
