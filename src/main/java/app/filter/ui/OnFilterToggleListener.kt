/*
 * Callback for a filter setting row's toggle, with its holder, setting and on state.
 */
package app.filter.ui

import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.filter.model.FilterSetting

interface OnFilterToggleListener {
    fun onSettingToggled(holder: RecyclerView.ViewHolder, setting: FilterSetting, on: Boolean)
}
