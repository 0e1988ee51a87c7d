/*
 * Shows browsing history as a list of day headers in which at most one day is expanded to show its
 * visited sites. Days live in historyHashMap, newest first, and every adapter position comes from
 * one walk over its keys: each key gives a header row, and the key equal to expandedGroupKey is
 * followed by its site rows. getItemCount, getItemViewType, getGroupKeys and buildDisplayList all
 * repeat that walk. HeaderViewHolder.toggleGroup changes expandedGroupKey and expandedPosition and
 * sends range notices, while ChildViewHolder reads those two fields to find its site and the one
 * before it. setHistory replaces the data and refreshes the domain-to-category map that domain
 * taps read, and in selection mode clicks and long clicks flag sites into selectedLogs.
 */
package com.telleria.circlehome.history.ui

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.report.LogSiteInfo
import com.bumptech.glide.Glide
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.ui.AccessibilityHelper
import com.telleria.circlehome.ui.DomainOptionsActivity
import com.telleria.circlehome.ui.PlatformIconMap
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.HistoryHashMap
import com.tornevan.circle.R
import java.util.Calendar
import java.util.Collections
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Backs the history RecyclerView with two row types, 0 for day headers and 1 for sites;
 * recyclerView lets toggleGroup reach the previously expanded header's holder, and profile
 * supplies device names for site rows.
 */
class HistoryAdapter(
    private val activity: HistoryActivity,
    private val recyclerView: RecyclerView,
    private val profile: CircleProfile
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These lists sit in the companion, so every HistoryAdapter instance writes and reads the same
     * two lists; each build replaces a list rather than updating it.
     */
    companion object {
        private val TAG = HistoryAdapter::class.java.canonicalName
        /**
         * Rows in adapter order as last built by buildDisplayList; null until the first build.
         */
        private var displayList: MutableList<LogSiteInfo>? = null
        /**
         * Owning day key for each adapter position, as last built by getGroupKeys.
         */
        private var groupKeys: MutableList<Long>? = null
    }

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class HeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * If the layout uses another type, the cast throws ClassCastException as soon as the
         * holder is created.
         */
        init {
            // The header container must be a LinearLayout
            itemView.findViewById<View>(R.id.listheadercontainer) as LinearLayout
        }

        val headerText: TextView = itemView.findViewById(R.id.txtListHeader)
        val toggleIcon: ImageView = itemView.findViewById(R.id.imgExpandToggle)
        val dividerView: View = itemView.findViewById(R.id.imgDividerBottom)

        init {
            // A tap passes false, so tapping the header of the open day collapses it.
            itemView.setOnClickListener { toggleGroup(false) }
        }

        /**
         * Expands the tapped day and collapses any other, or collapses it when it is already open
         * and useAnimation is false; a true argument always takes the expand branch, so an open
         * day has its rows removed and inserted again.
         */
        fun toggleGroup(useAnimation: Boolean) {
            val position = this.adapterPosition
            AppLog.logDebug(TAG, "txtGroup onClick position=$position")

            val groupKeys = getGroupKeys()
            if (groupKeys.isEmpty()) return
            // Stops on NO_POSITION (-1) from a holder that is not bound, and on a position past
            // the current rows.
            if (position !in 0..(groupKeys.size - 1)) return

            val thisGroupKey = groupKeys[position]
            val groupList = historyHashMap[thisGroupKey]!!
            // Refreshes categoryIdMap for this day's domains, so taps on the rows about to be
            // shown find their category id.
            updateCategoryMap(groupList)

            if (thisGroupKey == expandedGroupKey && !useAnimation) {
                // Collapse expanded group
                notifyItemRangeRemoved(position + 1, groupList.size)
                // Clearing the key makes getItemCount and the row walks drop this day's sites,
                // which matches the removal notice above.
                expandedGroupKey = -1
                toggleIcon.setImageResource(R.drawable.expand_more)
                dividerView.alpha = 1f
                HistoryActivity.announceExpandedState(
                    this.headerText,
                    false
                )
            } else {
                // Expand new group, collapse old one if needed
                val prevGroupKey = expandedGroupKey
                // The old day's size sets how many rows to remove; null when no day matches the
                // previous key.
                val prevGroupList = historyHashMap[prevGroupKey]
                if (expandedPosition >= 0 && prevGroupList != null) {
                    // The old rows are removed before the new ones are inserted, so both notices
                    // describe one consistent change.
                    notifyItemRangeRemoved(expandedPosition + 1, prevGroupList.size)
                    // The old header may be off screen with no holder; it then gets the collapsed
                    // icon when it is next bound through updateToggleState.
                    val prevVH = recyclerView.findViewHolderForAdapterPosition(expandedPosition)
                    if (prevVH is HeaderViewHolder) {
                        prevVH.toggleIcon.setImageResource(R.drawable.expand_more)
                        prevVH.dividerView.alpha = 1f
                    }
                }

                expandedGroupKey = thisGroupKey
                // Read again instead of reusing position, because the pending removal above shifts
                // this header. With day A open at 0, its three sites at 1 to 3, B at 4 and C at 5,
                // tapping C removes rows 1 to 3, so C becomes 2 and its sites are inserted at 3
                // onward.
                expandedPosition = this.adapterPosition
                notifyItemRangeInserted(expandedPosition + 1, groupList.size)
                toggleIcon.setImageResource(R.drawable.expand_less)
                // The bottom divider is hidden while this day's sites are shown beneath it.
                dividerView.alpha = 0f
                HistoryActivity.announceExpandedState(
                    this.headerText,
                    true
                )
            }
        }

        /**
         * Sets the icon and the content description from the expanded flag; binding calls it, so
         * an off-screen header picks up a change when it returns.
         */
        fun updateToggleState(expanded: Boolean) {
            val iconRes = if (expanded) R.drawable.expand_less else R.drawable.expand_more
            val descRes = if (expanded) R.string.collapse else R.string.expand

            toggleIcon.setImageResource(iconRes)
            AccessibilityHelper.setDescriptionRes(itemView, descRes)
        }
    }

    /**
     * Site row; its drawing methods read the expanded day's list in historyHashMap at
     * childPosition and compare that site with the one before it.
     */
    inner class ChildViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val domainText = itemView.findViewById<TextView>(R.id.txtSiteDomain)!!
        val timeText = itemView.findViewById<TextView>(R.id.txtSiteTime)!!
        val topSeparator = itemView.findViewById<View>(R.id.historyseparatortop)!!
        val bottomSeparator = itemView.findViewById<View>(R.id.historyseparatorbottom)!!
        val separatorCircle = itemView.findViewById<ImageView>(R.id.imgHistorySeparatorCircle)!!
        /**
         * The only nullable lookup, yet updateIconView dereferences it with !!, so the site layout
         * has to contain this view.
         */
        val siteIcon = itemView.findViewById<ImageView?>(R.id.imgSiteIcon)
        val categoryText = itemView.findViewById<TextView>(R.id.txtDomainCategory)!!
        val deviceNameText = itemView.findViewById<TextView>(R.id.txtDeviceName)!!

        /**
         * Index of this row within the expanded day's list, set on every bind before separators
         * and icon are drawn.
         */
        private var childPosition = 0

        fun setChildPosition(position: Int) {
            this.childPosition = position
        }

        /**
         * The row's shown text serves as the site key, so the category lookup hits only when that
         * text equals the stored domain.
         */
        private val domainClickListener = View.OnClickListener { view ->
            val site = (view as TextView).text.toString()
            val domain = if (!site.startsWith("http")) { "http://$site" } else { site }
            // -1 when the domain is not in the map; a site without a category was stored as 0.
            val catId = categoryIdMap[site] ?: -1

            val i = Intent()
            i.setClass(activity, DomainOptionsActivity::class.java)
            i.putExtra("com.telleria.circlehome.EXTRA_SITE", site)
            i.putExtra("com.telleria.circlehome.EXTRA_DOMAIN", domain)
            // The app id extra is sent only for ids that UiHelper.isInRangeB accepts.
            if (UiHelper.isInRangeB(catId)) {
                i.putExtra("com.telleria.circlehome.EXTRA_APPID", catId)
            }
            var requestCode = 26
            // With the first tab selected, the filtered-site extra is added and request code 27
            // replaces 26.
            if (activity.getTabLayout().selectedTabPosition == 0) {
                i.putExtra("com.telleria.circlehome.EXTRA_FILTEREDSITE", true)
                requestCode = 27
            }
            activity.startActivityForResult(i, requestCode)
        }

        init {
            domainText.setOnClickListener(domainClickListener)
            // Make domain text underlined
            domainText.paintFlags = domainText.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            siteIcon?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

            // Row and time text are excluded from accessibility; the domain text carries their
            // content through the description set in updateAccessibility.
            itemView.importantForAccessibility =
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
            timeText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

            AccessibilityHelper.setDescriptionRes(
                domainText,
                R.string.access_open_site_options
            )
        }

        /**
         * Fills the tab's format string with site, time and day in that order; Locale.ENGLISH
         * keeps the formatting the same on every device locale.
         */
        fun updateAccessibility(site: String, time: String, day: String) {
            val strResId =
                if (activity.getTabIndex() == 0) {
                    R.string.access_historyfiltered_sitedetails
                } else {
                    R.string.access_historyvisited_sitedetails
                }
            val x = domainText.context.getString(strResId)
            val desc = String.format(Locale.ENGLISH, x, site, time, day)
            domainText.contentDescription = desc
        }

        /**
         * Shows the category name, prefixed by the parent name and a bullet for ids in the B
         * range, so parent Social and category Chat give "Social • Chat"; a site with no category
         * shows the uncategorized text.
         */
        fun bindCategory(logSiteInfo: LogSiteInfo) {
            val categoryName: String
            val category = logSiteInfo.category
            if (category != null) {
                categoryName = category.name

                // Platform categories are shown after their parent category
                if (UiHelper.isInRangeB(category.id)) {
                    val parent = logSiteInfo.parentCategory
                    val siteparent = parent?.name

                    categoryText.text = "$siteparent • $categoryName"
                } else {
                    categoryText.text = categoryName
                }
            } else {
                categoryText.setText(R.string.uncategorized)
            }
        }

        /**
         * Decides the platform icon: GONE for ids outside the B range, shown for the day's first
         * site, and for a later site shown only when its formatted time or category id differs
         * from the previous site's; otherwise INVISIBLE, so the icon column keeps its width.
         */
        fun updateIconView(ctx: Context) {
            if (childPosition < 0) {
                AppLog.logWarning(
                    TAG, "updateIconView invalid child VH index $childPosition"
                )
                return
            }
            // Reads the expanded day instead of the bound item, so it relies on this row belonging
            // to expandedGroupKey.
            val siteList: List<LogSiteInfo>? = historyHashMap[expandedGroupKey]
            if (siteList == null) {
                AppLog.logWarning(TAG, "updateIconView siteList null")
                return
            }
            // An out-of-range index returns before the reset below, leaving the icon as it was
            // last drawn.
            if (childPosition > siteList.size - 1) {
                AppLog.logWarning(
                    TAG, "updateIconView invalid child VH index $childPosition"
                )
                return
            }

            val siteInfo: LogSiteInfo = siteList[childPosition]
            // If catId is in B range, display the icon
            val catId = siteInfo.categoryId
            val domain = siteInfo.domain
            AppLog.logDebug(TAG, "updateIconView domain:$domain catId:$catId")
            // Reset first because holders are recycled; each return below leaves the state set for
            // its own case.
            siteIcon!!.visibility = View.GONE
            if (!UiHelper.isInRangeB(catId)) {
                AppLog.logDebug(TAG, "updateIconView $domain not a platform")
                return
            }
            if (childPosition == 0) {
                // First child should be showing icon
                AppLog.logDebug(TAG, "updateIconView $domain first child")
                Glide.with(ctx)
                    .load(PlatformIconMap.getPlatformIcon(ctx, catId))
                    .circleCrop().into(siteIcon!!)
                siteIcon!!.visibility = View.VISIBLE
                return
            }
            if (UiHelper.isInRangeB(catId)) {
                // Later children keep the icon's space
                siteIcon!!.visibility = View.INVISIBLE
            }
            // childPosition is at least 1 here, so the previous site is in the same list.
            val previousSiteInfo = historyHashMap[expandedGroupKey]!![childPosition - 1]

            val newTimeStamp = siteInfo.timeStamp
            val oldTimeStamp = previousSiteInfo.timeStamp
            val newTime = UiHelper.formatTimeStamp(newTimeStamp, ctx)
            val oldTime = UiHelper.formatTimeStamp(oldTimeStamp, ctx)
            // Compares formatted strings, ignoring case, so two visits count as equal whenever
            // they show the same time text.
            if (!newTime.equals(oldTime, ignoreCase = true)) {
                AppLog.logDebug(TAG, "updateIconView different timestamp: $domain")
                Glide.with(ctx)
                    .load(PlatformIconMap.getPlatformIcon(ctx, catId))
                    .circleCrop().into(siteIcon!!)
                siteIcon!!.visibility = View.VISIBLE
            } else if (siteInfo.categoryId != previousSiteInfo.categoryId) {
                AppLog.logDebug(
                    TAG,
                    "updateIconView same timestamp but different domain: $domain + catId: $catId"
                )
                Glide.with(ctx)
                    .load(PlatformIconMap.getPlatformIcon(ctx, catId))
                    .circleCrop().into(siteIcon!!)
                siteIcon!!.visibility = View.VISIBLE
            } else {
                AppLog.logDebug(
                    TAG,
                    "updateIconView same timestamp and catId: $domain"
                )
            }
        }

        /**
         * Draws the timeline: the first site shows its circle with no line above it; a later site
         * shows both lines but hides its circle and time when its formatted time equals the
         * previous site's, merging visits at one shown time into one marker. Changing alpha keeps
         * every view's space in the layout.
         */
        fun updateSeparators(ctx: Context) {
            if (childPosition < 0) {
                AppLog.logWarning(
                    TAG, "updateSeparatorViews invalid child VH index $childPosition"
                )
                return
            }

            // Both lines are recolored on every bind, before their alpha is set.
            val color = ctx.resources.getColor(R.color.secondary_variant)
            topSeparator.setBackgroundColor(color)
            bottomSeparator.setBackgroundColor(color)

            if (childPosition == 0) {
                separatorCircle.alpha = 1f
                topSeparator.alpha = 0f
                bottomSeparator.alpha = 1f
                timeText.alpha = 1f
                return
            }

            // Unlike the first row, a later row needs the list to read the site before it.
            val siteList = historyHashMap[expandedGroupKey] ?: run {
                AppLog.logDebug(TAG, "updateSeparatorViews siteList null")
                return
            }
            if (childPosition >= siteList.size) {
                AppLog.logDebug(TAG, "updateSeparatorViews childListPosition >= size")
                return
            }

            val siteInfo = siteList[childPosition]
            val previousVisitInfo = siteList[childPosition - 1]
            siteInfo ?: run { AppLog.logDebug(TAG, "updateSeparatorViews siteInfo null"); return }
            previousVisitInfo ?: run { AppLog.logDebug(TAG, "updateSeparatorViews siteInfo null"); return }

            val newTimeStamp = siteInfo.timeStamp
            val oldTimeStamp = previousVisitInfo.timeStamp
            val newTime = UiHelper.formatTimeStamp(newTimeStamp, ctx)
            val oldTime = UiHelper.formatTimeStamp(oldTimeStamp, ctx)

            val isSameTime = newTime.equals(oldTime, ignoreCase = true)

            // All four are reset before the same-time check because a recycled holder may carry
            // views hidden for an earlier row.
            separatorCircle.alpha = 1f
            topSeparator.alpha = 1f
            bottomSeparator.alpha = 1f
            timeText.alpha = 1f

            if (isSameTime) {
                separatorCircle.alpha = 0f
                timeText.alpha = 0f
            }
        }
    }

    /* Sites per day, keyed by the day's time in millis, newest day first. */
    val historyHashMap = HistoryHashMap<Long, List<LogSiteInfo>>(Collections.reverseOrder())

    /* Category id per domain name. */
    private val categoryIdMap = HashMap<String?, Int?>()

    /**
     * Sites the user flagged, in the order they were added; clearSelection empties it.
     */
    val selectedLogs = ArrayList<LogSiteInfo>()

    // Enables selecting items by click and long click.
    private var selectionMode = false

    // Adapter position of the last selected item, used as the start of a range selection.
    private var lastSelectedPosition = -1

    /* This holds the key for the expanded/selected group. */
    var expandedGroupKey: Long = -1L

    /* Adapter position of the expanded group's header; -1 when no group is expanded. */
    var expandedPosition: Int = -1

    /**
     * Walks the days newest first, adding a fresh header item carrying the day's time for each,
     * followed by the expanded day's sites, so index i holds the item at adapter position i. It
     * allocates a new list on every call, and onBindViewHolder and getItemId call it for each row.
     */
    private fun buildDisplayList(): List<LogSiteInfo> {
        displayList = ArrayList()
        for (key in historyHashMap.navigableKeySet()) {
            val cal: Calendar = GregorianCalendar()
            cal.timeInMillis = key
            val header = LogSiteInfo(null, "group", cal)
            displayList!!.add(header)

            if (key == expandedGroupKey) {
                val expandedList = historyHashMap[key]!!
                displayList!!.addAll(expandedList)
            }
        }
        return displayList!!
    }

    /**
     * Returns false outside selection mode, leaving the long click unconsumed. Otherwise it flags
     * and highlights this site and selects the range from the previous anchor;
     * lastSelectedPosition is updated only after selectRange, so the range starts at the earlier
     * anchor.
     */
    fun onChildLongClick(
        logSiteInfo: LogSiteInfo, childVH: ChildViewHolder,
        siteList: List<LogSiteInfo>, childListPosition: Int, anchor: View?
    ): Boolean {
        if (!selectionMode) {
            return false
        }
        logSiteInfo.flagged = true
        childVH.itemView.setBackgroundResource(R.color.secondary_variant)
        selectRange(siteList, childListPosition)
        lastSelectedPosition = childVH.bindingAdapterPosition

        return true
    }

    /**
     * Flags every item from the anchor to the clicked position inclusive, in either direction:
     * anchor 6 and click 3 flag rows 3 to 6, add them to selectedLogs and redraw each. Both
     * indexes are positions in siteList, which the long-click listener passes as the display list,
     * so they match adapter positions. No anchor, or the same position, does nothing.
     */
    private fun selectRange(siteList: List<LogSiteInfo>, childListPosition: Int) {
        if (lastSelectedPosition < 0 || lastSelectedPosition == childListPosition) {
            return
        }
        var first = min(lastSelectedPosition, childListPosition)
        val last = max(lastSelectedPosition, childListPosition)
        while (first <= last) {
            val site = siteList[first]
            site.flagged = true
            selectedLogs.add(site)
            notifyItemChanged(first)
            first++
        }
    }

    /**
     * Replaces all days with historyMap, treating null as empty, then records every domain's
     * category id; it sends no change notice and leaves expandedGroupKey as it was.
     */
    fun setHistory(historyMap: Map<Long, List<LogSiteInfo>>?) {
        var newHistoryMap: Map<Long, List<LogSiteInfo>>? = historyMap
        if (newHistoryMap == null) {
            newHistoryMap = HashMap()
        }
        this.historyHashMap.clear()
        this.historyHashMap.putAll(newHistoryMap)

        for (list in newHistoryMap.values) {
            updateCategoryMap(list)
        }
    }

    /**
     * A null category is stored as 0; a domain found in several days keeps the id from the last
     * list processed.
     */
    private fun updateCategoryMap(dayList: List<LogSiteInfo>?) {
        if (dayList != null) {
            for (site in dayList) {
                AppLog.logDebug(TAG, "updateCategoryMap put " + site.domain +"=" + site.categoryId)
                categoryIdMap.put(site.domain, site.category?.id ?: 0)
            }
        }
    }

    /**
     * Unflags flagged items in the last built display list and redraws each; it relies on that
     * list having been built by an earlier bind or getItemId call.
     */
    fun clearSelection() {
        selectedLogs.clear()
        val size = displayList!!.size
        for (i in 0 until size) {
            val site = displayList!![i]
            if (site.flagged) {
                site.flagged = false
                notifyItemChanged(i)
            }
        }
    }

    /**
     * One header per day plus the expanded day's sites; when expandedGroupKey matches no day only
     * headers count. Four days with a six-site day open give 10.
     */
    override fun getItemCount(): Int {
        val groupCount = historyHashMap.keys.size
        val expandedList = historyHashMap[expandedGroupKey]
        val childCount = expandedList?.size ?: 0
        AppLog.logVerbose(
            TAG, "getItemCount: groupCount: $groupCount childCount: $childCount"
        )
        return groupCount + childCount
    }

    /**
     * Hashes the row's timestamp and domain text; RecyclerView uses these ids only when stable ids
     * are enabled.
     */
    override fun getItemId(position: Int): Long {
        val displayList = buildDisplayList()

        val site = displayList[position]

        // Item id from timeStamp + domain
        val id = "${site.timeStamp}${site.domain}".hashCode().toLong()
        return id
    }

    /**
     * Repeats the row walk, marking 0 for a header and 1 for each expanded site; a position past
     * the end throws IndexOutOfBoundsException.
     */
    override fun getItemViewType(position: Int): Int {
        val viewTypeMap = ArrayList<Int>()
        for (key in historyHashMap.navigableKeySet()) {
            viewTypeMap.add(0)
            if (key == expandedGroupKey) {
                historyHashMap[key]!!.forEach { _ ->
                    viewTypeMap.add(1)
                }
            }
        }
        return viewTypeMap[position]
    }

    /**
     * Maps every adapter position to its day key: a header and each of its shown sites share that
     * key.
     */
    fun getGroupKeys(): List<Long> {
        groupKeys = ArrayList()
        for (key in historyHashMap.navigableKeySet()) {
            groupKeys!!.add(key)
            if (key == expandedGroupKey) {
                historyHashMap[key]!!.forEach { _ -> groupKeys!!.add(key) }
            }
        }
        return groupKeys!!
    }

    /**
     * Counts calendar days from day back to today: the day-of-year difference plus the length of
     * every year from day's year up to today's. Today on day 2 and a day on day 364 of a 365-day
     * previous year give 2 − 364 + 365 = 3. A day in a later year than today gets no adjustment.
     */
    private fun dayOffset(today: Calendar, day: Calendar): Int {
        var offset = today[Calendar.DAY_OF_YEAR] - day[Calendar.DAY_OF_YEAR]
        val yearCal = day.clone() as Calendar
        while (yearCal[Calendar.YEAR] < today[Calendar.YEAR]) {
            offset += yearCal.getActualMaximum(Calendar.DAY_OF_YEAR)
            yearCal.add(Calendar.YEAR, 1)
        }
        return offset
    }

    /**
     * Largest day offset among the days, plus one when the last site of the oldest day is stamped
     * exactly 00:00; an oldest day 5 days back ending at 00:00 gives 6. With no days the result is
     * 0.
     */
    fun getMaxDayOffset(): Int {
        val keys = historyHashMap.keys
        var maxDayOffset = 0
        val today = Calendar.getInstance()
        val dayCal = Calendar.getInstance()
        for (key in keys) {
            dayCal.timeInMillis = key
            // Counts calendar days back from today: today on day 100 and a key on day 97 give 3.
            val day = dayOffset(today, dayCal)
            if (day > maxDayOffset) {
                maxDayOffset = day
            }
        }
        val lastDay = this.oldestKey
        AppLog.logDebug(TAG, "lastDay:$lastDay")
        val lastDaySites = historyHashMap[lastDay]
        if (lastDaySites != null && !lastDaySites.isEmpty()) {
            val timeStamp = lastDaySites[lastDaySites.size - 1].timeStamp
            val minute = timeStamp[Calendar.MINUTE]
            val hour = timeStamp[Calendar.HOUR_OF_DAY]
            AppLog.logDebug(
                TAG,
                "1) refreshDataAppend lastDay: " + lastDay
                        + " hour " + hour + " minute " + minute
                        + " lastTime: " + UiHelper.formatTime(hour, minute)
            )
            if (hour == 0 && minute == 0) {
                maxDayOffset++
            }
        }
        return maxDayOffset
    }

    /**
     * Formats one minute before the last site of the oldest day: hour 14 minute 37 gives 14:36,
     * 14:00 gives 13:59 and 00:00 wraps to 23:59. Returns an empty string when that day has no
     * sites.
     */
    val appendTimeString: String
        get() {
            val lastDay = oldestKey
            AppLog.logDebug(TAG, "lastDay:$lastDay")
            val lastDaySites = historyHashMap[lastDay]
            if (lastDaySites != null && !lastDaySites.isEmpty()) {
                val timeStamp = lastDaySites[lastDaySites.size - 1].timeStamp
                var minute = timeStamp[Calendar.MINUTE]
                var hour = timeStamp[Calendar.HOUR_OF_DAY]
                val lastTime = UiHelper.formatTime(hour, minute)
                AppLog.logDebug(
                    TAG,
                    "1) refreshDataAppend lastDay: " + lastDay
                            + " hour " + hour + " minute " + minute
                            + " lastTime: " + lastTime
                )
                var lastDayR = lastDay

                if (hour == 0 && minute == 0) {
                    // lastDayR only feeds the log below; the returned text carries no day.
                    lastDayR++
                    hour = 23
                    minute = 59
                } else if (minute == 0) {
                    hour--
                    minute = 59
                } else {
                    minute--
                }

                val offsetTime = UiHelper.formatTime(hour, minute)
                AppLog.logDebug(
                    TAG,
                    "2) refreshDataAppend lastDay: " + lastDayR
                            + " hour " + hour + " minute " + minute
                            + " lastTime: " + lastTime
                )
                return offsetTime
            }
            return ""
        }

    /**
     * Day key farthest back from today by dayOffset. A single day is returned even when it is
     * today; with several days a key is taken only at an offset above 0, so several days all at
     * offset 0, or no days, give -1.
     */
    val oldestKey: Long
        get() {
            val keys: Set<Long> = historyHashMap.keys
            var key: Long = -1L

            if (keys.size == 1) {
                for (k in keys) {
                    key = k
                }
            }
            var maxDayOffset = 0
            val today = Calendar.getInstance()
            val logDayCal = Calendar.getInstance()
            for (k in keys) {
                logDayCal.timeInMillis = k
                val day = dayOffset(today, logDayCal)
                if (day > maxDayOffset) {
                    key = k
                    maxDayOffset = day
                }
            }

            return key
        }

    /**
     * Inflates the header layout for type 0 and the site layout for type 1, matching
     * getItemViewType, and stores the holder as the view's tag; any other type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        AppLog.logDebug(
            TAG,
            "onCreateViewHolder parent: " + parent.hashCode() + " viewType : " + viewType
        )
        val ctx = parent.context
        val inflater = ctx.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val holderView: View
        val holder: BaseViewHolder
        when (viewType) {
            0 -> {
                holderView = inflater.inflate(
                    R.layout.item_historylist_header, parent, false
                )
                holder = HeaderViewHolder(holderView)
                holderView.tag = holder
            }

            1 -> {
                holderView = inflater.inflate(
                    R.layout.item_history_list, parent, false
                )
                holder = ChildViewHolder(holderView)
                holderView.tag = holder
            }

            else -> {
                throw IllegalStateException("Unrecognized viewtype=$viewType")
            }
        }
        return holder
    }

    /**
     * Gets the type and the item from the same row walk, then binds either a site row or a header.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        AppLog.logDebug(
            TAG,
            "onBindViewHolder holder:" + holder.hashCode() + " position: " + position
        )
        val type = getItemViewType(position)
        val displayList = buildDisplayList()

        val logSiteInfo = displayList[position]
        when (type) {
            1 -> {
                val childVH = holder as ChildViewHolder
                val ctx = childVH.itemView.context

                AppLog.logDebug(TAG, "History for profile: $profile")
                var deviceName = ""
                for (device in profile.deviceList) {
                    AppLog.logDebug(TAG, "Profile device uid: ${device.uid}")
                    // Device uids are compared with colons removed, so AA:BB:CC matches a logged
                    // uid of AABBCC; with no match the name stays empty and the device line is
                    // hidden.
                    if (device.uid.replace(":", "") == logSiteInfo.uid) {
                        deviceName = device.displayName
                        break
                    }
                }

                val site1 = logSiteInfo.domain
                val calTimeStamp = logSiteInfo.timeStamp
                val time1 = UiHelper.formatTimeStamp(calTimeStamp, ctx)
                val date1 = UiHelper.getDayHeaderFromTimeMs(
                    ctx,
                    calTimeStamp.timeInMillis
                )

                // Highlight selected items for longClick
                val bg = if (logSiteInfo.flagged && selectionMode)
                    R.color.secondary_variant
                else
                    R.color.white

                childVH.itemView.setBackgroundResource(bg)
                // In selection mode a tap toggles the flag, updates selectedLogs and makes this
                // row the anchor for the next range; outside selection mode the tap does nothing.
                childVH.itemView.setOnClickListener {
                    if (selectionMode) {
                        val isSelected = logSiteInfo.toggleFlagged()
                        childVH.itemView.setBackgroundResource(
                            if (isSelected) R.color.secondary_variant else R.color.white
                        )

                        if (isSelected) {
                            lastSelectedPosition = childVH.bindingAdapterPosition
                            selectedLogs.add(logSiteInfo)
                        } else {
                            selectedLogs.remove(logSiteInfo)
                        }
                    }
                }

                // Long click selects a range of items
                childVH.itemView.setOnLongClickListener { view ->
                    onChildLongClick(logSiteInfo, childVH, displayList, position, view)
                }

                // expandedPosition is the open header's position, so position 4 under a header at
                // 2 is child 1; this has to run before updateSeparators and updateIconView, which
                // index by it.
                childVH.setChildPosition(position - expandedPosition - 1)

                childVH.domainText.setText(site1)
                childVH.timeText.setText(time1)

                childVH.updateSeparators(ctx)
                childVH.updateIconView(ctx)
                childVH.bindCategory(logSiteInfo)

                childVH.itemView.invalidate()

                if (deviceName == "") {
                    childVH.deviceNameText.visibility = View.GONE
                } else {
                    childVH.deviceNameText.text = deviceName
                    childVH.deviceNameText.visibility = View.VISIBLE
                }

                childVH.updateAccessibility(site1, time1, date1)
            }

            0 -> {
                holder as HeaderViewHolder
                val itemTime = logSiteInfo.timeStamp
                val headerText = UiHelper.getDayHeaderFromTimeMs(activity, itemTime.timeInMillis)
                holder.headerText.text = headerText

                AppLog.logDebug(TAG, "position=$position mExpandedPosition=$expandedPosition")

                // Hide the divider on the last row
                if (position == itemCount - 1) {
                    // alpha 0 keeps the divider's space while hiding it on the final row.
                    holder.dividerView.alpha = 0f
                } else {
                    holder.dividerView.alpha = 1f
                }

                // For a header row getGroupKeys returns its own day, so only the open day's header
                // shows the expanded icon.
                holder.updateToggleState(expandedGroupKey == getGroupKeys()[position])
                holder.itemView.invalidate()
            }
            else -> {
                throw IllegalStateException("Unknown viewtype=$type")
            }
        }
    }
}
