/*
 * RecyclerView adapter that shows each TourModal as a page built from the shared empty-state item
 * layout. onCreateViewHolder inflates that layout and restyles its header and message once per
 * holder, so recycled holders keep the changed look. The holder caches the three views, and bind
 * fills them with the Glide-loaded image, title and message of the entry at the bound position.
 */
package com.telleria.circlehome.ui

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.telleria.circlehome.model.TourModal
import com.tornevan.circle.R

class TourModalAdapter(private val tourModals: List<TourModal>) : RecyclerView.Adapter<TourModalAdapter.TourModalViewHolder>() {
    inner class TourModalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val context: Context = itemView.context
        /**
         * These ids belong to the empty-state layout that onCreateViewHolder inflates, so every
         * holder finds them.
         */
        private val imageView: ImageView = view.findViewById(R.id.imgEmpty)
        private val headerView: TextView = view.findViewById(R.id.txtEmptyHeader)
        private val messageView: TextView = view.findViewById(R.id.txtEmptyMessage)

        fun bind(tourModal: TourModal) {
            Glide.with(context).load(tourModal.imgId).into(imageView)
            headerView.setText(tourModal.title)
            messageView.setText(tourModal.message)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TourModalViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_empty_state, parent, false)

        // Override header text style/margin
        val headerTextView: TextView = view.findViewById(R.id.txtEmptyHeader)
        // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX rather
        // than being scaled again as sp.
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.resources.getDimension(R.dimen.txt_nav_1))
        val headerParams = headerTextView.layoutParams as ViewGroup.MarginLayoutParams
        val headerMargin = parent.resources.getDimension(R.dimen.margin_sm).toInt()
        // Only the bottom margin changes, and the cast assumes the header's parent gives it
        // MarginLayoutParams.
        headerParams.setMargins(
            headerParams.leftMargin,
            headerParams.topMargin,
            headerParams.rightMargin,
            headerMargin
        )

        // Override message text style/margin
        val msgTextView: TextView = view.findViewById(R.id.txtEmptyMessage)
        val msgParams = msgTextView.layoutParams as ViewGroup.MarginLayoutParams
        // Zeroing the bottom margin here and the padding below removes the extra space under the
        // message text.
        msgParams.setMargins(
            msgParams.leftMargin,
            msgParams.topMargin,
            msgParams.rightMargin,
            0
        )

        // Make message text-body-no-y-padding
        msgTextView.setPadding(0, 0, 0, 0)

        return TourModalViewHolder(view)
    }

    override fun onBindViewHolder(holder: TourModalViewHolder, position: Int) {
        // Positions come from getItemCount, so they stay within the list's bounds.
        val tourModal = tourModals[position]
        holder.bind(tourModal)
    }

    override fun getItemCount(): Int {
        return tourModals.size
    }
}
