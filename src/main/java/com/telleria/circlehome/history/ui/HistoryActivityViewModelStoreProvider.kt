/*
 * Returns the wrapped activity's ViewModelStore each time it is invoked, letting the activity
 * stand in as a store-supplying function.
 */
package com.telleria.circlehome.history.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class HistoryActivityViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore

    }
}
