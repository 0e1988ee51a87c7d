/*
 * Adds option rows to the domain options list when a setting value is selected, appending them to
 * the items of the DomainOptionsActivity adapter. The string value picks which two of three option
 * rows appear, and a focus-time row follows only when both constructor flags are true. When the
 * filter feature is off nothing is added. Rows are appended, never cleared, so repeated calls keep
 * growing the list.
 */
package app.domain.ui

import com.telleria.circlehome.Constants
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.ui.DomainOptionItem
import com.telleria.circlehome.ui.DomainOptionsActivity
import com.telleria.circlehome.ui.RecyclerAdapterItem
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R

class DomainOptionsDataLoader (
    private val focusTimeSupported: Boolean,
    private val domainManagedMode: Boolean): RecyclerAdapterItem() {

    companion object {
        private val TAG = DomainOptionsDataLoader::class.java.canonicalName
    }

    override fun onItemSelected(item: String?) {
        val isFilterFeatureEnabled = FeatureRegistry.isFeatureEnabled(
            Constants.FEATURE.FILTER,
            true
        )
        // The cast throws ClassCastException if the adapter is of any other type.
        val items = (adapter  as DomainOptionsActivity.DomainOptionsRVAdapter).items
        if (isFilterFeatureEnabled) {
            // "On" and "Off" are matched ignoring case; any other value, null included, gets the
            // allowed and not-allowed rows, while "on" gets the unmanaged and not-allowed rows.
            when {
                "On".equals(item,true) -> {
                    items.add(DomainOptionItem(R.string.setunmanaged, 4))
                    items.add(DomainOptionItem(R.string.setnotallowed, 3))
                }
                "Off".equals(item, true) -> {
                    items.add(DomainOptionItem(R.string.setallowed, 2))
                    items.add(DomainOptionItem(R.string.setunmanaged, 4))
                }
                else -> {
                    items.add(DomainOptionItem(R.string.setallowed, 2))
                    items.add(DomainOptionItem(R.string.setnotallowed, 3))
                }
            }
            if (focusTimeSupported && domainManagedMode) {
                items.add(
                    DomainOptionItem(
                        R.string.focustime_msg_add,
                        5
                    )
                )
            }
        }
        // The logged size counts every row in the list, including rows added by earlier calls.
        AppLog.logDebug(TAG, "initData size=${items.size}")
    }
}
