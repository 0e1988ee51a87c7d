/*
 * Holds the header, message and image views of the empty-state row. Each is looked up once, when
 * the holder is built, so binding code can set them directly without searching the layout again.
 */
package app.device.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tornevan.circle.R

class EmptyStateViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
    val headerText: TextView = itemView.findViewById(R.id.txtEmptyHeader)
    val messageText: TextView = itemView.findViewById(R.id.txtEmptyMessage)
    val emptyImage: ImageView = itemView.findViewById(R.id.imgEmpty)
}
