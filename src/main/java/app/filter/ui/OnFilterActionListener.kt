/*
 * Callback for a filter setting row being selected or dismissed, with its view holder and setting.
 */
package app.filter.ui

import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.filter.model.FilterSetting

interface OnFilterActionListener {
    fun onSettingSelected(holder: RecyclerView.ViewHolder, setting: FilterSetting)
    fun onSettingDismissed(holder: RecyclerView.ViewHolder, setting: FilterSetting)
}
