/*
 * Presents a bottom-sheet list for one domain: a title row showing the domain, then a single
 * delete-website action row. The launching intent supplies the domain and an index; tapping the
 * action row returns that same index under the same extra key with RESULT_OK and finishes, so the
 * caller knows which entry to act on. The adapter fills the activity's options list when
 * constructed, and each row's stored view type picks both its layout and its holder class.
 */
package com.telleria.circlehome.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.bottomsheet.BottomSheetListActivity
import com.tornevan.circle.R

class CustomFilterOptionsActivity : BottomSheetListActivity() {

    /**
     * Backing rows for the adapter, added in adapter init: title at position 0, delete action at
     * position 1.
     */
    private val options = ArrayList<DomainOptionItem>()

    /**
     * Stays -1 when the intent lacks the extra; it is never changed here, only handed back.
     */
    private var selectedIndex = -1
    private var domain: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        selectedIndex = intent.getIntExtra("com.circlemdia.circlehome.EXTRA_INDEX", -1)
        domain = intent.getStringExtra("com.telleria.circlehome.EXTRA_DOMAIN")
    }

    override val layoutResId: Int
        get() = R.layout.activity_bottomsheet

    override val recyclerViewId: Int
        get() = R.id.rvBottomSheetOptions

    override fun createAdapter(): RecyclerView.Adapter<*> {
        return OptionsAdapter(domain)
    }

    /**
     * The result carries the index received at launch, not the tapped row's position.
     */
    private fun returnSelectedIndex() {
        val intent = Intent()
        intent.putExtra("com.circlemdia.circlehome.EXTRA_INDEX", selectedIndex)

        setResult(RESULT_OK, intent)
        finish()
    }

    inner class OptionsAdapter(title: String?) : RecyclerView.Adapter<OptionsAdapter.OptionViewHolder>() {

        /**
         * View type values 0 and 1 are stored per row and returned by getItemViewType.
         */
        private var titleViewType = 0
        private val iconViewType = 1

        init {
            // Add the title
            options.add(DomainOptionItem(title, titleViewType))

            // Add the action buttons
            options.add(DomainOptionItem(getString(R.string.deletewebsite), iconViewType))
        }

        /**
         * Example: position 1 has view type 1, so it gets item_bottomsheet_option and an
         * IconViewHolder with the trash icon; position 0 gets the title layout and a
         * TitleViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val inflater = parent.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layoutId = if (viewType == titleViewType) {
                R.layout.item_bottomsheet_option_title
            } else {
                R.layout.item_bottomsheet_option
            }

            // Inflate the correct row type, and create the correct viewholder.
            val view = inflater.inflate(layoutId, parent, false)
            lateinit var holder: OptionViewHolder
            if (viewType == titleViewType) {
                holder = TitleViewHolder(view)
            } else if (viewType == iconViewType) {
                holder = IconViewHolder(view)
                // The icon is the same for every action row, so it is set once at creation rather
                // than in onBindViewHolder.
                holder.iconView.setImageResource(R.drawable.ic_trash)
            }
            return holder
        }

        /**
         * Only the text changes per row; click behavior was fixed when the holder was created.
         */
        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            val optionItem = options[position]
            holder.nameView.text = optionItem.displayStr
        }

        override fun getItemCount(): Int {
            return options.size
        }

        override fun getItemViewType(position: Int): Int {
            return options[position].viewType
        }

        /**
         * The base init runs before subclass properties are initialized, so createClickListener
         * overrides must not read subclass fields; the current ones only build a lambda for later.
         */
        abstract inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val nameView: TextView

            abstract fun createClickListener(): View.OnClickListener

            init {
                itemView.setOnClickListener(createClickListener())
                // Both row layouts must contain txtOptionName, since every holder looks it up.
                nameView = itemView.findViewById(R.id.txtOptionName)
            }
        }

        inner class TitleViewHolder(itemView: View) : OptionViewHolder(itemView) {
            public override fun createClickListener(): View.OnClickListener {
                return View.OnClickListener { v -> onTitleClick(v) }
            }

            /**
             * Title rows accept taps but do nothing with them.
             */
            private fun onTitleClick(view: View) {
            }
        }

        inner class IconViewHolder(itemView: View) : OptionViewHolder(itemView) {

            val iconView: ImageView = itemView.findViewById(R.id.imgOptionIcon)

            public override fun createClickListener(): View.OnClickListener {
                return View.OnClickListener { v -> onIconClick(this@CustomFilterOptionsActivity, v) }
            }

            /**
             * Any tap on an action row ends the activity with the launch index as its result.
             */
            private fun onIconClick(activity: CustomFilterOptionsActivity, view: View) {
                activity.returnSelectedIndex()
            }
        }
    }
}
