/*
 * Backs a RecyclerView list of SettingsItem rows whose contents are supplied by subclasses through
 * the abstract loadItems. getItems lazily creates the mutable list the adapter shows. Each item's
 * type becomes its view type, which picks a layout and a holder class in onCreateViewHolder. The
 * holder's bind then copies the item's fields into its views. Stable ids come from each item's
 * type and label, and companion helpers launch settings screens or open a URL using the adapter's
 * activity.
 */
package app.circlelist

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.dashboard.SystemActivity
import com.telleria.circlehome.extensions.applyHeaderStyle
import com.telleria.circlehome.settings.ui.NotificationSettingsActivity
import com.telleria.circlehome.settings.ui.lockcode.EnableLockCodeActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.AppLog.logDebug
import com.telleria.circlehome.utils.AppLog.logError
import com.telleria.circlehome.utils.AppLog.logWarningWithThrowable
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R
import app.device.DeviceHelper

/**
 * The activity passed in is the context for every launched screen, and holders use it to resolve
 * colors and drawables.
 */
abstract class CircleListAdapter(private val activity: FragmentActivity) : RecyclerView.Adapter<CircleListAdapter.BaseViewHolder>() {

    /**
     * Each listener is built once per adapter and forwards to a companion handler with the
     * adapter's activity; the handlers ignore the clicked view.
     */
    private val notificationsClickListener = View.OnClickListener { onNotificationsClick(activity, it) }
    private val lockCodeClickListener = View.OnClickListener { onLockCodeClick(activity, it) }
    private val systemClickListener = View.OnClickListener { onSystemClick(activity, it) }
    private val circleIconClickListener = View.OnClickListener { onCircleIconClick(activity, it) }

    /**
     * Stays null until getItems is first called; while null, getItemCount reports zero, so
     * RecyclerView never asks for a view type or binding and the !! uses below are not reached.
     */
    private var items: MutableList<SettingsItem>? = null

    init {
        // With stable ids, RecyclerView can match rows by getItemId across notifyDataSetChanged
        // instead of treating every row as new.
        setHasStableIds(true)
    }

    override fun getItemCount() = items?.size ?: 0

    override fun getItemId(i: Int): Long {
        val items = items ?: return 0
        val item = items[i]
        val title = item.label
        // The key joins type, the literal " + " and the label, so type 2 with label "Help" hashes
        // the string "2 + Help"; two items with the same type and label share an id.
        val id: Long = "${item.type} + $title".hashCode().toLong()
        logError(TAG, "getItemId id=$id")
        return id
    }

    /**
     * The item's own type number is returned unchanged and selects the branch in
     * onCreateViewHolder.
     */
    override fun getItemViewType(i : Int): Int = items!![i].type

    fun getActivity() = activity

    /**
     * Looks up this app's own package; if the lookup fails, the warning is logged and an empty
     * string is returned.
     */
    fun getAppVersionName(): String {
        return try {
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            logWarningWithThrowable(TAG, "PackageManager.NameNotFoundException", e)
            ""
        }
    }

    /**
     * The same list instance is returned on every later call, so items added through it show after
     * the adapter is notified.
     */
    fun getItems(): MutableList<SettingsItem> {
        if (items == null) {
            items = ArrayList()
        }
        return items!!
    }

    fun getLockCodeClickListener() = lockCodeClickListener

    fun getNotificationsClickListener() = notificationsClickListener

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        logDebug(TAG, "onBindViewHolder type=${getItemViewType(position)}")
        holder.bind(items!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val context = parent.context
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Types 2, 3, 4, 6 and 9 share TextItemViewHolder and differ only in layout; 5 has no
        // branch, so it and any other unlisted type fall back to a header row.
        val viewHolder : BaseViewHolder = when(viewType) {
            0 -> CircleIconViewHolder(inflater.inflateItemView(R.layout.item_circleicon, parent)) //CircleIcon
            1 -> HeaderViewHolder(inflater.inflateItemView(R.layout.item_text_header, parent)) //Header
            2 -> TextItemViewHolder(inflater.inflateItemView(R.layout.item_text_body1_black_medium_emphasis_left, parent)) //Text1
            3 -> TextItemViewHolder(inflater.inflateItemView(R.layout.item_text_body1_brand_medium_emphasis_left, parent)) //Text1
            4 -> TextItemViewHolder(inflater.inflateItemView(R.layout.item_text_body2_black_medium_emphasis_left, parent)) //Text2
            6 -> TextItemViewHolder(inflater.inflateItemView(R.layout.item_text_body1_destructive_medium_emphasis_left, parent)) //Text1
            7 -> ButtonViewHolder(inflater.inflateItemView(R.layout.item_button_primary, parent)) //Button
            8 -> ImageViewHolder(inflater.inflateItemView(R.layout.item_image_cobrand, parent)) //Image
            9 -> TextItemViewHolder(inflater.inflateItemView(R.layout.item_text_body1_red_medium_emphasis_left, parent)) //Text1
            else -> HeaderViewHolder(inflater.inflateItemView(R.layout.item_text_header, parent))
        }
        return viewHolder
    }

    /**
     * Passing false leaves the view detached so RecyclerView can add it itself, while parent still
     * supplies its layout params.
     */
    private fun LayoutInflater.inflateItemView(layoutResId: Int, parent: ViewGroup): View = inflate(layoutResId, parent, false)

    abstract fun loadItems()

    /**
     * Subclasses fill these fields in their init blocks; a lateinit one read by a holder that
     * never assigned it throws, and the base bind does nothing.
     */
    open inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var txtString: TextView
        lateinit var btnPrimary: Button
        var chevron: ImageView? = null
        var assignSwitch: SwitchCompat? = null
        lateinit var divider: View

        open fun bind(item: SettingsItem) {
        }
    }

    abstract inner class ItemViewHolder(itemView: View) : BaseViewHolder(itemView) {}

    inner class HeaderViewHolder(itemView: View) : ItemViewHolder(itemView) {
        private val spacer: Space = itemView.findViewById(R.id.space)
        init {
            txtString = itemView.findViewById(R.id.txtItemString)
        }

        override fun bind(item: SettingsItem) {
            super.bind(item)
            txtString.text = item.label
            // The spacer is made visible on every bind so a recycled header always shows it.
            spacer.visibility = View.VISIBLE
        }
    }

    inner class TextItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
        init {
            txtString = itemView.findViewById(R.id.txtItemString)
            chevron = itemView.findViewById(R.id.imgItemChevron)
            assignSwitch = itemView.findViewById(R.id.itemAssignSwitch)
            divider = itemView.findViewById(R.id.itemdivider)
        }

        /**
         * These are nullable because not every text layout contains them; the safe calls in bind
         * skip whatever is missing.
         */
        private val descriptionText: TextView? = itemView.findViewById(com.tornevan.circle.R.id.description)
        private val statusText: TextView? = itemView.findViewById(R.id.status)
        private val guideline: Guideline? = itemView.findViewById(com.tornevan.circle.R.id.guideline)

        override fun bind(item: SettingsItem) {
            val context = activity.applicationContext
            // Header items take their text from labelRes parsed as annotated text plus header
            // styling; other items use the plain label.
            if(item.header) {
                txtString.text = UiHelper.parseAnnotatedText(context, item.labelRes)
                txtString.applyHeaderStyle()
            } else {
                txtString.text = item.label
            }
            descriptionText?.text = item.description
            statusText?.text = item.status
            itemView.setOnClickListener(item.clickListener)
            // item.alpha sets the guideline's position as a fraction of the layout, so 0.5 puts it
            // at the middle.
            guideline?.setGuidelinePercent(item.alpha)
            // The flags map crosswise: statusVisible shows the description, showValue shows the
            // status, and visible shows the divider.
            descriptionText?.visibility = if (item.statusVisible) View.VISIBLE else View.GONE
            statusText?.visibility = if (item.showValue) View.VISIBLE else View.GONE
            divider.visibility = if (item.visible) View.VISIBLE else View.GONE
            // textColor is a color resource id, resolved to a color through the context.
            statusText?.setTextColor(context.getColor(item.textColor))
            // Only rows with a listener get the ripple; clearing the background otherwise stops a
            // recycled row from keeping a ripple from its previous item.
            if (item.clickListener != null) {
                itemView.background = ContextCompat.getDrawable(activity.applicationContext, R.drawable.ripple_grayonwhite)
            } else {
                itemView.background = null
            }
            chevron?.visibility = if (item.showArrow) View.VISIBLE else View.GONE
            chevron?.setImageResource(R.drawable.ic_chevron_right)
            // checked controls whether the switch is visible, and enabled controls its on/off
            // state.
            assignSwitch?.visibility = if (item.checked) View.VISIBLE else View.GONE
            // The old listener is removed first so setting isChecked while rebinding a recycled
            // row doesn't fire the previous item's callback.
            assignSwitch?.setOnCheckedChangeListener(null)
            assignSwitch?.isChecked = item.enabled
            assignSwitch?.setOnCheckedChangeListener(item.getCheckedChangeListener())
        }
    }

    inner class ButtonViewHolder(itemView: View) : BaseViewHolder(itemView) {
        init {
            btnPrimary = itemView.findViewById(R.id.btnPrimary)
        }

        override fun bind(item: SettingsItem) {
            super.bind(item)
            // Both text and listener are reassigned on each bind, so a null clickListener clears
            // one left by a recycled row.
            btnPrimary.text = item.label
            btnPrimary.setOnClickListener(item.clickListener)
        }
    }

    /**
     * Has no bind override, so the row shows its layout as inflated.
     */
    inner class CircleIconViewHolder(itemView: View) : BaseViewHolder(itemView) {

    }

    inner class ImageViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val brandImage: ImageView? = itemView.findViewById(R.id.imgBrand)

        override fun bind(item: SettingsItem) {
            super.bind(item)
            // iconRes is set on every bind; if the layout has no imgBrand view, nothing happens.
            brandImage?.setImageResource(item.iconRes)
        }
    }

    companion object {
        private val TAG = CircleListAdapter::class.java.canonicalName


        /**
         * Each of these handlers starts a screen with an explicit Intent that names its target
         * class through setClass.
         */
        private fun onSystemClick(activity: FragmentActivity, view: View) {
            activity.startActivity(Intent().apply {
                setClass(activity, SystemActivity::class.java)
            })
        }

        private fun onNotificationsClick(activity: FragmentActivity, view: View) {
            activity.startActivity(Intent().apply {
                setClass(activity, NotificationSettingsActivity::class.java)
            })
        }

        private fun onLockCodeClick(activity: FragmentActivity, view: View) {
            activity.startActivity(Intent().apply {
                setClass(activity, EnableLockCodeActivity::class.java)
            })
        }

        /**
         * Opens the dashboard URL that DeviceHelper builds from the application context.
         */
        private fun onCircleIconClick(activity: FragmentActivity, view: View) {
            CircleUtils.openUrl(activity, DeviceHelper.getDashboardUrl(activity.applicationContext))
        }
    }
}
