/*
 * Shows a profile's Focus Time list in a RecyclerView and lets the user toggle, edit, pick or
 * clone entries. Each OffTimeInfo in the list picks its row type from its id: a few reserved ids
 * become header, footer, clone and empty-state rows, and every other id becomes an editable time
 * card. Data enters through setOffTimes, which can also mirror the list into the shared
 * CacheMediator cache. onCreateViewHolder builds a holder per type and onBindViewHolder fills it.
 * Switch changes go through OwnerCheckedChangeListener into saveOffTime, which writes the new
 * enabled state to the editable profile, the repository and the reward helpers, unless a reward
 * prompt interrupts first.
 */
package com.telleria.circlehome.focustime.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.focustime.repositories.FocusTimeRepository
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.model.OffTimeInfo
import com.telleria.circlehome.ui.UiHelper.applyBedTimeDayColors
import com.telleria.circlehome.ui.UiHelper.dpToPx
import com.telleria.circlehome.ui.UiHelper.formatTimeStamp
import com.telleria.circlehome.ui.UiHelper.makeRoundProfileDrawable
import com.telleria.circlehome.ui.UiHelper.setSecondaryTextColors
import com.telleria.circlehome.ui.UiHelper.setTextColors
import com.telleria.circlehome.ui.LoadingBaseActivity
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.OffTimeRewardHelper
import com.tornevan.circle.R

/**
 * Subclass of RecyclerView.Adapter<OffTimeAdapter.OffTimeViewHolder> to implement
 * the RecyclerView for off-time data
 * The OffTimeAdapter is built for OffTimeInfo objects and OffTimeViewHolder
 * Covers the functionality of the CloneButton
 *
 * View types: 0 clone item, 1 clone header, 2 clone footer, 3 off time item, 4 empty state.
 */
class OffTimeAdapter(
        private val activity: LoadingBaseActivity,
        private val recyclerView: RecyclerView?,
        private val profile: CircleProfile,
        private val context: Context,
) : RecyclerView.Adapter<OffTimeAdapter.OffTimeViewHolder>() {
    /**
     * Backing list, replaced as a whole by setOffTimes and never edited in place here; every
     * position-based method reads it with !!, so it must not be set to null.
     */
    private var offTimes: List<OffTimeInfo>? = ArrayList()
    /**
     * Receives picks from time cards while switchesVisible is false; stays null until setListener
     * is called, and then clicks in that mode do nothing.
     */
    private var listener: FocusTimeSelectedListener? = null
    /**
     * Read only at bind time: it shows or hides each card's switch and decides whether a card
     * click opens the details screen or calls the listener.
     */
    private var switchesVisible = true

    /**
     * The last Focus Time passed to saveOffTime; saveOffTime's default arguments read it, so a
     * later call with defaults can finish a save that a reward prompt cut short.
     */
    private var currentOffTime: OffTimeInfo? = null

    /**
     * Static header row for view type 1; its text is set once at creation, which is why
     * onBindViewHolder binds nothing for it.
     */
    private inner class HeaderViewHolder(view: View, viewType: Int) :
            OffTimeViewHolder(view, viewType) {
        private val headerText: TextView

        init {
            headerText = view.findViewById(R.id.txtItemString)
            headerText.setText(R.string.focustimeselectexisting)
        }
    }

    /**
     * Footer row for view type 2, with no child views; onCreateViewHolder gives it a fixed 100dp
     * height.
     */
    private inner class FooterViewHolder(view: View, viewType: Int) :
            OffTimeViewHolder(view, viewType)

    /**
     * Handles cloning of Focus Time.
     *
     */
    private inner class CloneClickListener(private val viewHolder: OffTimeViewHolder) : View.OnClickListener {
        /**
         * Starts the details screen in save-enabled mode, seeded with this row's Focus Time and
         * tagged with the clone-item id, so the result comes back to the activity under request
         * code 74.
         */
        override fun onClick(v: View) {
            AppLog.logDebug(TAG, "CloneClickListener onClick")
            // Read at click time, so it is whatever onBindViewHolder last stored in the holder,
            // not the item the holder was created for.
            val offTime = viewHolder.offTime
            val intent = Intent()
            intent.setClass(activity, FocusTimeDetailsActivity::class.java)
            intent.putExtra("com.telleria.circlehome.EXTRA_ENABLESAVE", true)
            intent.putExtra("com.telleria.circlehome.EXTRA_OFFTIMEID", -123)
            intent.putExtra("com.telleria.circlehome.EXTRA_FOCUSTIME", offTime)
            activity.startActivityForResult(intent, 74)
        }
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int {
        // Reserved header, footer, clone and empty-state entries count as items too, because they
        // live in the same list.
        return offTimes!!.size
    }

    override fun getItemId(position: Int): Long {
        // Reserved ids are negative and real ids are used as-is, so item ids come straight from
        // the list entry.
        val offTime = offTimes!![position]
        return offTime.id.toLong()
    }

    // Special ids: -678 empty state, -345 clone footer, -234 clone header, -123 clone item
    override fun getItemViewType(position: Int): Int {
        // The type depends only on the entry's id; any id outside the four reserved values becomes
        // a time card (3), whether or not it is enabled.
        val offTime = offTimes!![position]
        when (offTime.id) {
            -678 -> return 4

            -345 -> {
                AppLog.logWarning(TAG, "getItemViewType clone footer item at " + position)
                return 2
            }

            -234 -> {
                AppLog.logWarning(TAG, "getItemViewType clone header item at " + position)
                return 1
            }

            -123 -> {
                AppLog.logWarning(TAG, "getItemViewType clone item at " + position)
                return 0
            }
        }
        // Enabled and disabled entries get the same view type; the enabled look is applied later
        // by bindEnabledState.
        if (offTime.isEnabled) {
            AppLog.logWarning(TAG, "getItemViewType item enabled at " + position)
        } else {
            AppLog.logWarning(TAG, "getItemViewType item disabled at " + position)
        }
        return 3
    }

    /**
     * Saves the Focus Time's enabled state to the editable profile.
     *
     */
    fun saveOffTime(
            offTime: OffTimeInfo? = currentOffTime,
            enabled: Boolean = currentOffTime?.isEnabled ?: true,
            promptForAffected: Boolean,
            listener: FocusTimeRepository.FocusTimeUpdatedListener? = null
    ) {
        // Stores the enabled value given to the first save in which valueToRestore is still null;
        // later saves leave it unchanged.
        if (offTime!!.valueToRestore == null) {
            offTime.valueToRestore = enabled
        }
        // The object is changed and remembered before the prompt check, so if the prompt returns
        // early, the in-memory state already shows the new value even though nothing was saved
        // yet.
        offTime.isEnabled = enabled
        currentOffTime = offTime
        // When promptForAffected is true and promptAffectedRewards returns true, saving stops
        // here; calling saveOffTime again with defaults and promptForAffected = false finishes it
        // using currentOffTime.
        if (promptForAffected && OffTimeRewardHelper.promptAffectedRewards(activity)) {
            return
        }
        // All later writes go to the editable profile instance, not the profile this adapter was
        // created with.
        val profileToSave = CircleProfile.getEditableInstance(context)
        FocusTimeRepository.updateFocusTimeState(context, profileToSave.pidAsInt, offTime, listener)
        profileToSave.addOrUpdateOffTime(offTime)
        OffTimeRewardHelper.updateOffTimeReward(context, offTime)
        OffTimeRewardHelper.syncOffTimeRewards(activity, context)
        // The dirty flag is set last, after the repository update, the profile update and both
        // reward helper calls.
        profileToSave.setOffTimeDirtyFlag(true)
    }

    /**
     * Invalidates every Focus Time item on the UI thread.
     */
    fun refreshUi() {
        // UI updates only allowed on UI thread
        activity.runOnUiThread(Runnable { invalidateAllItems() })
    }

    /**
     * Forces a redraw and relayout of the time cards that are on screen; header, footer and clone
     * rows are skipped.
     */
    private fun invalidateAllItems() {
        recyclerView?.invalidate()
        // Walks every adapter position, but only positions with a bound, attached holder return a
        // holder; off-screen rows come back null and are skipped.
        for (index in 0 until offTimes!!.size) {
            val holder = recyclerView!!.findViewHolderForAdapterPosition(index) as OffTimeViewHolder?
            AppLog.logDebug(TAG, "invalidateAllOnUIThread findViewHolderForAdapterPos: $index")
            if (holder == null) {
                AppLog.logDebug(TAG, "invalidateAllOnUIThread holder NULL for index: $index")
                continue
            }
            when (holder.viewType) {
                2, 1, 0 -> {
                }

                3 -> {
                    // Type 3 holders are always built as TimeCardViewHolder in onCreateViewHolder,
                    // so this cast matches that mapping.
                    val holderBedTimeItem = holder as TimeCardViewHolder

                    holderBedTimeItem.itemView.invalidate()
                    holderBedTimeItem.startTimeValue.invalidate()
                    holderBedTimeItem.endTimeValue.invalidate()
                    holderBedTimeItem.startLabel.invalidate()
                    holderBedTimeItem.switch.invalidate()

                    holderBedTimeItem.itemView.requestLayout()
                    holderBedTimeItem.startTimeValue.requestLayout()
                    holderBedTimeItem.endTimeValue.requestLayout()
                    holderBedTimeItem.startLabel.requestLayout()
                    holderBedTimeItem.switch.requestLayout()
                }

                else -> AppLog.logDebug(TAG, "Invalid viewtype")
            }
        }

        // Also redraws the activity's content root, in case the list's size or position on screen
        // changed.
        activity.findViewById<View>(com.tornevan.circle.R.id.content)?.invalidate()
    }

    /**
     * Callers register this through setListener; it is used only when switches are hidden, which
     * turns the list into a picker.
     */
    interface FocusTimeSelectedListener {
        /**
         * Handles the event when a FocusTime is chosen.
         *
         * @param offTime the FocusTime that is chosen
         */
        fun onFocusTimeSelected(offTime: OffTimeInfo)
    }

    /**
     * Listener class to handle the onCheckedChanged event.
     * Saves the new enabled state of the Focus Time and then
     * resets the button to the given checked state.
     *
     */
    open inner class OwnerCheckedChangeListener(
            private val viewHolder: OffTimeViewHolder,
            private val checked: Boolean,
    ) : CompoundButton.OnCheckedChangeListener {
        /**
         * Persists the switch's new state with the reward prompt enabled, then puts the switch
         * back to the fixed value given at construction (true for time cards), whatever the user
         * chose.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            AppLog.logDebug(TAG, "OffTimeOwnerViewHolder onCheckedChanged isChecked=$isChecked")
            saveOffTime(viewHolder.offTime, isChecked, true, null)
            buttonView.isChecked = checked
        }
    }

    /**
     * Called when RecyclerView needs a new VH of the given type to represent an item.
     */
    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): OffTimeViewHolder {
        // Fallback for unknown view types: a plain holder around the parent view; onBindViewHolder
        // only logs for such types.
        var holder: OffTimeViewHolder = OffTimeViewHolder(parent, viewType)
        when (viewType) {
            1 -> {
                // Inflated with no parent, so the root's layout params are not applied; the
                // footer, clone, card and empty-state paths set RecyclerView.LayoutParams
                // themselves.
                val viewHeader = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_text_header, null)
                holder = HeaderViewHolder(viewHeader, viewType)
            }

            2 -> {
                val viewFooter = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_focustime_clonefooter, null)
                // The footer is forced to 100dp in pixels, e.g. 300px at a density of 3.0, at full
                // width.
                val focustimeheightToPX = dpToPx(context, 100).toInt()
                val layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        focustimeheightToPX
                )
                viewFooter.layoutParams = layoutParams
                holder = FooterViewHolder(viewFooter, viewType)
            }

            0 -> {
                // Clone rows reuse the time-card layout; OtherOffTimeViewHolder hides the switch
                // and icon and shows the chevron and shared-profile area.
                val viewClone = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_time_card, null)
                holder = OtherOffTimeViewHolder(viewClone, viewType)
            }

            3 -> {
                val viewNormal = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_time_card, null)
                holder = TimeCardViewHolder(viewNormal, viewType)
            }

            4 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_empty_state, null)
                holder = EmptyStateViewHolder(view, viewType)
            }

            else -> AppLog.logDebug(TAG, "onCreateViewHolder unknown view type $viewType")
        }

        return holder
    }

    /**
     * Called to bind view contents to the given position
     *
     * @param holder   view holder
     * @param position view at position
     */
    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: OffTimeViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // Storing the item in the holder lets click and switch listeners find the current item
        // after the holder is recycled.
        val offTime = offTimes!![position]
        holder.offTime = offTime
        AppLog.logDebug(TAG, "onBindViewHolder " + position + "=" + offTime)
        // Seven flags filled by getApplicableDays; the clone branch pairs index 0 with the Sunday
        // label and index 6 with Saturday.
        val applicableDays = BooleanArray(7)
        offTime.getApplicableDays(applicableDays)
        var viewType = getItemViewType(position)
        AppLog.logDebug(TAG, "onBindViewHolder viewType:" + viewType)
        when (viewType) {
            0 -> {
                //Pairs off-times with their profiles and initials
                val offTimeHolder = holder as OtherOffTimeViewHolder
                val startTime = formatTimeStamp(offTime.bedTimeCalendarObject, context)
                val endTime = formatTimeStamp(offTime.awakeTimeCalendarObject, context)
                offTimeHolder.allowedAppsText.visibility =
                        if (offTime.applyFilters) View.VISIBLE else View.GONE
                offTimeHolder.startTimeValue.text = startTime
                offTimeHolder.endTimeValue.text = endTime
                // Order matters: it must match the index order of applicableDays, starting on
                // Sunday.
                val daysofWeek = arrayOf<TextView>(
                        offTimeHolder.sundayText,
                        offTimeHolder.mondayText,
                        offTimeHolder.tuesdayText,
                        offTimeHolder.wednesdayText,
                        offTimeHolder.thursdayText,
                        offTimeHolder.fridayText,
                        offTimeHolder.saturdayText
                )
                for (d in daysofWeek.indices) {
                    val day = daysofWeek[d]
                    val str = day.text.toString()
                    // strip spaces from the day label and append a single trailing space
                    day.text = str.replace(" ", "") + " "
                    if (applicableDays[d]) {
                        day.setTextColor(context.resources.getColor(R.color.flavor_text_secondary))
                    } else {
                        day.setTextColor(context.resources.getColor(R.color.secondary_variant))
                    }
                }
                offTimeHolder.startTimeLabel.text = offTime.name
                val cacheMediator = CacheMediator.getInstance()
                // Profiles that share this Focus Time; a null list counts as zero and the row
                // shows no photos.
                val apList = offTime.affectedProfiles
                val apListLen = apList?.size ?: 0
                val labelsLen = offTimeHolder.initialViews.size
                // Only three initial labels exist, so with five affected profiles only the first
                // three get an initial or a blank.
                val len = kotlin.math.min(labelsLen, apListLen)
                for (i in 0 until len) {
                    val iprofile = apList!![i]
                    val bitmap = cacheMediator.getCachedPhotoBitmap(iprofile.pid)
                    // When a cached photo exists, the initial is cleared so only the photo shows;
                    // otherwise the profile's initial letter is the fallback.
                    if (bitmap == null) {
                        offTimeHolder.initialViews[i].text = iprofile.initial
                    } else {
                        offTimeHolder.initialViews[i].text = ""
                    }
                }
                // Reset all six slots first, because a recycled holder may still show slots from
                // an item with more profiles.
                offTimeHolder.profilePhoto1.visibility = View.GONE
                offTimeHolder.profilePhoto2.visibility = View.GONE
                offTimeHolder.profilePhoto3.visibility = View.GONE
                offTimeHolder.initial1.visibility = View.GONE
                offTimeHolder.initial2.visibility = View.GONE
                offTimeHolder.initial3.visibility = View.GONE
                if (apListLen < 1) {
                    AppLog.logWarning(TAG, "Empty list of affected profiles for other off time info")
                } else if (apListLen == 1) {
                    AppLog.logWarning(TAG, "1 affected profile")
                    loadProfilePhoto(apList!![0], offTimeHolder.profilePhoto1)
                    offTimeHolder.profilePhoto1.visibility = View.VISIBLE
                    offTimeHolder.initial1.visibility = View.VISIBLE
                } else if (apListLen == 2) {
                    AppLog.logWarning(TAG, "2 affected profiles")
                    loadProfilePhoto(apList!![0], offTimeHolder.profilePhoto1)
                    offTimeHolder.profilePhoto1.visibility = View.VISIBLE
                    offTimeHolder.initial1.visibility = View.VISIBLE
                    loadProfilePhoto(apList[1], offTimeHolder.profilePhoto2)
                    offTimeHolder.profilePhoto2.visibility = View.VISIBLE
                    offTimeHolder.initial2.visibility = View.VISIBLE
                } else if (apListLen == 3) {
                    AppLog.logWarning(TAG, "3 affected profiles")
                    loadProfilePhoto(apList!![0], offTimeHolder.profilePhoto1)
                    offTimeHolder.profilePhoto1.visibility = View.VISIBLE
                    offTimeHolder.initial1.visibility = View.VISIBLE
                    loadProfilePhoto(apList[1], offTimeHolder.profilePhoto2)
                    offTimeHolder.profilePhoto2.visibility = View.VISIBLE
                    offTimeHolder.initial2.visibility = View.VISIBLE
                    loadProfilePhoto(apList[2], offTimeHolder.profilePhoto3)
                    offTimeHolder.profilePhoto3.visibility = View.VISIBLE
                        offTimeHolder.initial3.visibility = View.VISIBLE
                } else if (apListLen > 3) {
                    AppLog.logWarning(TAG, "4+ affected profiles")
                    loadProfilePhoto(apList!![0], offTimeHolder.profilePhoto1)
                    offTimeHolder.profilePhoto1.visibility = View.VISIBLE
                    offTimeHolder.initial1.visibility = View.VISIBLE
                    loadProfilePhoto(apList[1], offTimeHolder.profilePhoto2)
                    offTimeHolder.profilePhoto2.visibility = View.VISIBLE
                    offTimeHolder.initial2.visibility = View.VISIBLE
                    loadProfilePhoto(profile, offTimeHolder.profilePhoto3)
                    offTimeHolder.profilePhoto3.visibility = View.VISIBLE
                    offTimeHolder.initial3.visibility = View.VISIBLE
                    // The count is the total minus the two photos shown: 5 affected profiles put
                    // "3" in place of the placeholder in the overflow string.
                    val overflow = context.getString(R.string.focustimeoverflowcount).replace(context.getString(R.string.offtimestoday_replace), (apListLen - 2).toString())
                    offTimeHolder.initial3.text = overflow
                }
            }

            1 -> {
                AppLog.logDebug(TAG, "No need to update view type VIEWTYPE_OFFTIMECLONEHEADER")
            }

            2 -> {
                AppLog.logDebug(TAG, "No need to update view type VIEWTYPE_OFFTIMECLONEFOOTER")
            }

            3 -> {
                val timeHolder = holder as TimeCardViewHolder
                // A new listener is set on every bind, so each click sees the current
                // switchesVisible value and the holder's current item.
                timeHolder.itemView.setOnClickListener(View.OnClickListener {
                    AppLog.logDebug(TAG, "handleEditClick onClick pos: " + timeHolder.adapterPosition)

                    if (switchesVisible) {
                        val detailIntent = Intent()
                        detailIntent.setClass(activity, FocusTimeDetailsActivity::class.java)
                        val holderoffTime = timeHolder.offTime

                        // The id comes from the holder's current item, while the passed Focus Time
                        // is the one captured when this listener was set.
                        detailIntent.putExtra("com.telleria.circlehome.EXTRA_OFFTIMEID", holderoffTime!!.id)
                        detailIntent.putExtra("com.telleria.circlehome.EXTRA_FOCUSTIME", offTime)
                        activity.startActivityForResult(detailIntent, 64)
                    } else {
                        listener?.onFocusTimeSelected(offTime)
                    }
                })
                val startTime = formatTimeStamp(offTime.bedTimeCalendarObject, context)
                timeHolder.startTimeValue.text = startTime
                val endTime = formatTimeStamp(offTime.awakeTimeCalendarObject, context)
                timeHolder.endTimeValue.text = endTime
                timeHolder.startLabel.text = offTime.name
                timeHolder.allowedAppsView.visibility = if (offTime.applyFilters) View.VISIBLE else View.GONE


                // The listener is removed first so that bindEnabledState setting switch.isChecked
                // does not trigger a save while binding, and it is added back after.
                timeHolder.switch.setOnCheckedChangeListener(null)
                timeHolder.bindEnabledState(offTime.isEnabled)
                timeHolder.switch.setOnCheckedChangeListener(timeHolder.listener)
                // Hiding switches puts the list in pick mode; the click handler above then calls
                // the listener instead of opening details.
                timeHolder.switch.visibility = if (switchesVisible) View.VISIBLE else View.GONE
            }

            4 -> {
                val emptyStateHolder = holder as EmptyStateViewHolder
                val emptyStateContext = emptyStateHolder.message.context
                // All empty-state content comes from the view's own context resources and is set
                // again on each bind.
                emptyStateHolder.image.setImageDrawable(emptyStateContext.resources.getDrawable(R.drawable.image_focustime_empty))
                emptyStateHolder.message.text = emptyStateContext.getString(R.string.offtimeempty_msg)
                emptyStateHolder.header.text = emptyStateContext.getString(R.string.focustime_emptyheader)
                AppLog.logDebug(TAG, "onBindViewHolder VIEWTYPE_OFFTIMEEMPTYSTATE")
            }

            else -> AppLog.logDebug(TAG, "inflateOffTimeView unknown view type $viewType")
        }
        holder.itemView.invalidate()
        // Every bind also posts a redraw of all visible cards to the UI thread.
        refreshUi()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setOffTimes(data: List<OffTimeInfo>, updateCache: Boolean = false) {
        // Copies the incoming list, so later changes to the caller's list do not reach the
        // adapter.
        offTimes = data.map { it }
        if (updateCache) {
            // Shadows the field on purpose: this local is the shared cache list, and it is cleared
            // and refilled in place from this.offTimes so other holders of that list see the new
            // contents.
            val offTimes = CacheMediator.getInstance().cachedAdapterOffTimeList
            offTimes.clear()
            offTimes.addAll(this.offTimes!!)
        }
        // Every row is rebound, including the reserved header, footer, clone and empty-state rows.
        notifyDataSetChanged()
    }

    fun setListener(listener: FocusTimeSelectedListener) {
        this.listener = listener
    }

    fun setSwitchesVisible(visible: Boolean) {
        // Does not notify the adapter; visible rows change only when they are next bound, for
        // example after setOffTimes.
        switchesVisible = visible
    }

    private fun loadProfilePhoto(profile: CircleProfile, view: ImageView) {
        val mediator = CacheMediator.getInstance()
        // The bitmap may be null when no photo is cached; makeRoundProfileDrawable is handed the
        // profile as well.
        val bitmap = mediator.getCachedPhotoBitmap(profile.pid)
        val drawable = makeRoundProfileDrawable(view.context, bitmap, profile)
        view.setImageDrawable(drawable)
    }

    /**
     * Encompasses the container of an Off Time Item
     *
     */
    open inner class OffTimeViewHolder(view: View, val viewType: Int) :
            RecyclerView.ViewHolder(view) {
        /**
         * Assigned on every bind; it stays null only for a holder that has been created but not
         * yet bound.
         */
        var offTime: OffTimeInfo? = null
        /**
         * Only TimeCardViewHolder sets this, and onBindViewHolder attaches it to the switch after
         * binding the enabled state.
         */
        var listener: OwnerCheckedChangeListener? = null
    }

    inner class EmptyStateViewHolder(view: View, viewType: Int) :
            OffTimeViewHolder(view, viewType) {
        val header: TextView
        val message: TextView
        val image: ImageView

        init {
            // Fills both dimensions, so the empty-state view takes up the whole list area.
            itemView.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.MATCH_PARENT
            )
            header = view.findViewById(R.id.txtEmptyHeader)
            message = view.findViewById(R.id.txtEmptyMessage)
            image = view.findViewById(R.id.imgEmpty)
        }
    }

    inner class TimeCardViewHolder(view: View, viewType: Int) :
            OffTimeViewHolder(view, viewType) {
        /**
         * Holds the day labels that applyBedTimeDayColors colors from the holder's current Focus
         * Time.
         */
        private val weekContainer: ViewGroup
        val startTimeValue: TextView
        private val startTitle: TextView
        val endTimeValue: TextView
        private val endTitle: TextView
        val allowedAppsView: TextView
        val startLabel: TextView
        val switch: SwitchCompat
        private val icon: ImageView

        /**
         * Applies the enabled or disabled look to the card.
         *
         */
        fun bindEnabledState(enabled: Boolean) {
            // Setting the check here is why onBindViewHolder removes the switch listener before
            // calling this method.
            switch.isChecked = enabled

            val resources = context.resources
            val alpha: Float
            // Disabled cards dim the icon to 0.38 alpha; enabled cards stay fully opaque.
            if (enabled) {
                alpha = 1f
            } else {
                alpha = .38f
            }

            icon.alpha = alpha
            // Uses offTime as stored in the holder, so this must run after onBindViewHolder has
            // set it.
            applyBedTimeDayColors(context, weekContainer, offTime, !enabled)

            if (enabled) {
                setTextColors(
                        context, R.color.secondary,
                        startTimeValue, endTimeValue
                )
                setTextColors(
                        context, R.color.text_over_light,
                        startTitle, endTitle, startLabel
                )

                icon.setImageDrawable(resources.getDrawable(R.drawable.ic_focustime))
                itemView.background =
                        activity.resources.getDrawable(R.drawable.ripple_flavoronwhite)
            } else {
                // The disabled path recolors the label and time values only; the start and stop
                // titles keep the colors they had before.
                setSecondaryTextColors(
                        context, startLabel,
                        startTimeValue, endTimeValue
                )
                icon.setImageDrawable(resources.getDrawable(R.drawable.ic_focustime_disabled))
                itemView.background =
                        activity.resources.getDrawable(R.drawable.ripple_grayonwhite)
            }
        }

        init {
            itemView.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
            )
            weekContainer = itemView.findViewById(R.id.txtWeekContainer)
            val containerStartTime: View = itemView.findViewById(R.id.containerStartTime)
            val containerEndTime: View = itemView.findViewById(R.id.containerEndTime)
            // The start and end containers use the same child ids, so each lookup is scoped to its
            // own container.
            startTimeValue = containerStartTime.findViewById(R.id.txtTimeValue)
            startTitle = containerStartTime.findViewById(R.id.txtStartTime)
            startTitle.text = context.getString(R.string.focustimestart)
            endTimeValue = containerEndTime.findViewById(R.id.txtTimeValue)
            endTitle = containerEndTime.findViewById(R.id.txtStartTime)
            endTitle.text = context.getString(R.string.focustimestop)
            allowedAppsView = itemView.findViewById(R.id.txtAllowedApps)
            startLabel = itemView.findViewById(R.id.txtStartTimeLabel)
            switch = itemView.findViewById(R.id.switchTime)
            icon = itemView.findViewById(R.id.imgBedTimeIcon)
            // Built with checked = true, so after each save the switch is set back to on, and then
            // the card look is redrawn from the value the user chose.
            listener = object : OwnerCheckedChangeListener(this, true) {
                override fun onCheckedChanged(
                        buttonView: CompoundButton,
                        isChecked: Boolean
                ) {
                    super.onCheckedChanged(buttonView, isChecked)
                    bindEnabledState(isChecked)
                }
            }
        }
    }

    private inner class OtherOffTimeViewHolder(view: View, viewType: Int) :
            OffTimeViewHolder(view, viewType) {
        private val chevron: ImageView
        val allowedAppsText: TextView
        private val containerStartTime: ViewGroup
        private val containerEndTime: ViewGroup
        private val containerDays: ViewGroup
        private val sharedProfileContainer: ViewGroup
        private val startTitle: TextView
        private val endTitle: TextView
        val startTimeValue: TextView
        val endTimeValue: TextView
        val startTimeLabel: TextView
        val mondayText: TextView
        val tuesdayText: TextView
        val wednesdayText: TextView
        val thursdayText: TextView
        val fridayText: TextView
        val saturdayText: TextView
        val sundayText: TextView
        val profilePhoto1: ImageView
        val profilePhoto2: ImageView
        val profilePhoto3: ImageView
        val initial1: TextView
        val initial2: TextView
        val initial3: TextView
        val initialViews: ArrayList<TextView>

        init {
            initialViews = ArrayList()
            // The shared time-card layout includes a switch and icon that clone rows do not use,
            // so both are hidden here.
            itemView.findViewById<View>(R.id.switchTime).visibility = View.GONE
            itemView.findViewById<View>(R.id.imgBedTimeIcon).visibility = View.GONE
            itemView.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
            )

            chevron = itemView.findViewById(R.id.chevron)
            chevron.visibility = View.VISIBLE
            allowedAppsText = itemView.findViewById(R.id.txtAllowedApps)
            containerStartTime = itemView.findViewById(R.id.containerStartTime)
            containerEndTime = itemView.findViewById(R.id.containerEndTime)
            containerDays = itemView.findViewById(R.id.txtWeekContainer)
            sharedProfileContainer = itemView.findViewById(R.id.sharedProfileContainer)
            // The photo and initial area exists only on clone rows; time cards never show it.
            sharedProfileContainer.visibility = View.VISIBLE

            startTitle = containerStartTime.findViewById(R.id.txtStartTime)
            startTitle.setText(R.string.focustimestart)
            startTimeValue = containerStartTime.findViewById(R.id.txtTimeValue)

            endTitle = containerEndTime.findViewById(R.id.txtStartTime)
            endTitle.setText(R.string.focustimestop)
            endTimeValue = containerEndTime.findViewById(R.id.txtTimeValue)

            startTimeLabel = itemView.findViewById(R.id.txtStartTimeLabel)

            mondayText = containerDays.findViewById(R.id.txtMon)
            tuesdayText = containerDays.findViewById(R.id.txtTue)
            wednesdayText = containerDays.findViewById(R.id.txtWed)
            thursdayText = containerDays.findViewById(R.id.txtThu)
            fridayText = containerDays.findViewById(R.id.txtFri)
            saturdayText = containerDays.findViewById(R.id.txtSat)
            sundayText = containerDays.findViewById(R.id.txtSun)

            profilePhoto1 = sharedProfileContainer.findViewById(R.id.imgOffTimeItemCloneProfilePhoto1)
            profilePhoto2 = sharedProfileContainer.findViewById(R.id.imgOffTimeItemCloneProfilePhoto2)
            profilePhoto3 = sharedProfileContainer.findViewById(R.id.imgOffTimeItemCloneProfilePhoto3)
            initial1 = sharedProfileContainer.findViewById(R.id.txtOffTimeItemCloneProfileInitial1)
            initial2 = sharedProfileContainer.findViewById(R.id.txtOffTimeItemCloneProfileInitial2)
            initial3 = sharedProfileContainer.findViewById(R.id.txtOffTimeItemCloneProfileInitial3)
            // Order matters: onBindViewHolder pairs index i of this list with affected profile i.
            initialViews.add(initial1)
            initialViews.add(initial2)
            initialViews.add(initial3)

            // The whole row is clickable and starts the clone flow for the holder's current item.
            view.setOnClickListener(CloneClickListener(this))
        }
    }

    companion object {
        /**
         * Tag used by every AppLog call in this adapter.
         */
        private val TAG = OffTimeAdapter::class.java.canonicalName
    }
}
