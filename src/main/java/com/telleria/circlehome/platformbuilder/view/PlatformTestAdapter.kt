/*
 * Shows a list of PBDataCapture items in a RecyclerView, one item_list row each, using the file
 * name as the label and describe() as the description. setItems keeps the given list but sends no
 * change notice, so callers set the items before attaching the adapter.
 */
package com.telleria.circlehome.platformbuilder.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import capture.PBDataCapture
import com.tornevan.circle.R

class PlatformTestAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    private var items: List<PBDataCapture> = ArrayList()

    fun setItems(pbDataCaptureList: List<PBDataCapture>) {
        this.items = pbDataCaptureList
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // onCreateViewHolder only makes PlatformTestViewHolder, so this check passes for every
        // holder this adapter creates.
        if (holder is PlatformTestViewHolder) {
            val item = items[position]
            holder.bind(item)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_list, parent, false)
        return PlatformTestViewHolder(view)
    }

    /**
     * The holder looks up its four views once at creation, so bind only assigns values.
     */
    class PlatformTestViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        private val icon: ImageView = itemView.findViewById(R.id.icon)
        private val initial: TextView = itemView.findViewById(R.id.initial)
        private val label: TextView = itemView.findViewById(R.id.label)
        private val description: TextView = itemView.findViewById(R.id.description)

        fun bind(pbDataCapture: PBDataCapture) {
            // The icon and initial are hidden on every bind, so each row shows text only.
            icon.visibility = View.GONE
            initial.visibility = View.GONE
            label.text = pbDataCapture.toFileName()
            description.text = pbDataCapture.describe()
        }
    }
}
