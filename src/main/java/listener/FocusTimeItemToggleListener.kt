package listener

import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.focustime.model.FocusTimeItem

/**
 * Told when the user checks or unchecks a focus-time row.
 */
interface FocusTimeItemToggleListener {
    fun onToggle(viewHolder: RecyclerView.ViewHolder, focusTimeItem: FocusTimeItem, isChecked: Boolean)
}
