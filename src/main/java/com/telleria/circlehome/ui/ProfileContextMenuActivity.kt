/*
 * Shows a bottom-sheet menu for the current editable profile: a title row with the profile name,
 * then option rows for pause or unpause and for up to three reward screens. Each option appears
 * only when its feature is enabled and, for rewards, when the profile's counters still allow
 * another reward. createAdapter builds the list once from CircleProfile.getEditableInstance and
 * gives it to OptionsAdapter, which uses view type 0 for the title and 1 for options. A pause tap
 * changes the profile mode locally, queues a ProfileModeTask and closes the sheet; the task's
 * Boolean result then either deletes stored profiles or shows a connection error. Reward rows open
 * the matching reward activity with HomeActivity named as the origin.
 */
package com.telleria.circlehome.ui

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.bottomsheet.BottomSheetListActivity
import com.telleria.circlehome.Constants
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.repositories.ProfileRepository
import com.telleria.circlehome.ui.reward.RewardDisableOffTimeActivity
import com.telleria.circlehome.ui.reward.RewardLateBedTimeActivity
import com.telleria.circlehome.ui.reward.RewardTimeLimitActivity
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import app.control.QueueTaskRunner
import app.control.ResultCallback
import tasks.ProfileModeTask

class ProfileContextMenuActivity : BottomSheetListActivity() {

    /**
     * Filled by buildMenuItems; OptionsAdapter receives this same list, so it must be complete
     * before the adapter is created.
     */
    private var items = ArrayList<ContextMenuItem>()

    /**
     * A null result is handled like false, so both show the connection error; only true leads to
     * ProfileRepository.deleteProfiles.
     */
    private fun onPauseResult(result: Boolean?) {
        if (result != null && result) {
            ProfileRepository.deleteProfiles(this)
        } else {
            UiHelper.showConnectError(applicationContext)
        }
    }

    /**
     * Listeners are created once per activity and shared by any row built for the matching reward.
     */
    private val extendTimeListener = View.OnClickListener { onExtendTimeLimitClick(it) }
    private val disableFocusTimeListener = View.OnClickListener { onDisableFocusTimeClick(it) }
    private val lateBedTimeListener = View.OnClickListener { onLateBedTimeClick(it) }

    /**
     * Every reward screen gets the canonical name of HomeActivity as its origin extra, whichever
     * screen opened this menu.
     */
    private fun startRewardActivity(targetActivity: Class<*>) {
        val actIntent = Intent().setClass(applicationContext, targetActivity)
        actIntent.putExtra(
            "com.telleria.circlehome.EXTRA_ORIGINACTIVITY", HomeActivity::class.java.canonicalName
        )
        startActivity(actIntent)
    }

    /**
     * Eligible while the profile has more time limits than time-limit rewards already granted,
     * e.g. 3 limits and 2 rewards shows the row, 2 and 2 hides it; profiles at the none filter
     * level never get it.
     */
    private fun canExtendTimeLimit(profile: CircleProfile): Boolean {
        return FeatureRegistry.isFeatureEnabled(Constants.FEATURE.TIMELIMITS, true)
            && !profile.isNoneFilterLevel && (profile.timeLimitCount > profile.timeLimitRewardCount) //check if user is eligible for more time limit rewards
    }

    /**
     * Allows only one late-bedtime reward per day: the row disappears as soon as
     * bedTimeOnlyRewardCount is above 0.
     */
    private fun canShowLateBedTime(profile: CircleProfile): Boolean {
        return FeatureRegistry.isFeatureEnabled(Constants.FEATURE.BEDTIME, true)
            && profile.hasEnabledBedTimeToday() //check if profile has bedtime today
            && profile.bedTimeOnlyRewardCount == 0 //check if we've already gained the reward for late bedtime today
    }

    /**
     * For example 2 focus times enabled today and 1 reward already taken shows the row; 1 and 1
     * hides it.
     */
    private fun canDisableFocusTime(profile: CircleProfile): Boolean {
        return FeatureRegistry.isFeatureEnabled(Constants.FEATURE.FOCUSTIME, true)
            && profile.enabledOffTimeTodayCount > profile.offTimeOnlyRewardCount //check if user is eligible for more focus rewards
    }

    private fun onDisableFocusTimeClick(v: View) {
        AppLog.logDebug(TAG, "mDisableFocusTimeClickListener onClick")
        startRewardActivity(RewardDisableOffTimeActivity::class.java)
    }

    private fun onExtendTimeLimitClick(v: View) {
        AppLog.logDebug(TAG, "mBtnExtendTimeLimit onClick")
        startRewardActivity(RewardTimeLimitActivity::class.java)
    }

    private fun onLateBedTimeClick(v: View) {
        AppLog.logDebug(TAG, "mLateBedTimeClickListener onClick")
        startRewardActivity(RewardLateBedTimeActivity::class.java)
    }

    private fun isPauseAvailable(): Boolean {
        return FeatureRegistry.isFeatureEnabled(Constants.FEATURE.PAUSE, true)
    }

    /**
     * Clearing first keeps repeated calls from duplicating rows; the order is title, pause, time
     * limit, focus time, bedtime.
     */
    private fun buildMenuItems(profile: CircleProfile) {
        items.clear()

        val profileName = profile.name
        items.add(ContextMenuItem(0, profileName))

        if (isPauseAvailable()) {
            // Label and icon follow the current state, so a paused profile offers unpause with the
            // paused icon.
            val buttonText = getString(if (profile.isPaused) R.string.unpause else R.string.pause)
            val icon = if (profile.isPaused) R.drawable.ic_paused_lg else R.drawable.ic_pause_lg

            // The lambda captures this profile so the click can invert its current paused state.
            items.add(ContextMenuItem(1, buttonText, icon) { onPauseClick(profile, it) })
        }
        if (canExtendTimeLimit(profile)) {
            val buttonText = getString(R.string.extendtimelimit)
            items.add(ContextMenuItem(1, buttonText, R.drawable.ic_rewards_alt, extendTimeListener))
        }
        if (canDisableFocusTime(profile)) {
            val buttonText = getString(R.string.disableofftime)
            items.add(
                ContextMenuItem(
                    1,
                    buttonText,
                    R.drawable.ic_rewards_alt,
                    disableFocusTimeListener
                )
            )
        }
        if (canShowLateBedTime(profile)) {
            val buttonText = getString(R.string.latebedtime)
            items.add(
                ContextMenuItem(
                    1,
                    buttonText,
                    R.drawable.ic_rewards_alt,
                    lateBedTimeListener
                )
            )
        }
    }

    private fun onPauseClick(profile: CircleProfile, v: View) {
        val willPause = !profile.isPaused
        // The sheet closes right after the task is queued; the outcome arrives later through
        // onPauseResult.
        togglePause(willPause)
        finish()
    }

    private fun togglePause(pause: Boolean) {
        // Fetches the editable profile again instead of using the one the menu was built from; the
        // non-null assertion throws if none is available.
        val profile = CircleProfile.getEditableInstance(applicationContext)!!
        // The previous mode is read before setMode overwrites it, so the task receives both the
        // new pause flag and the old mode.
        val priorMode = profile.mode

        profile.setMode(if (pause) "Pause" else "Filter", applicationContext)

        val task = ProfileModeTask(this, profile, pause, priorMode)
        task.setCallback(object : ResultCallback<Boolean?> {
            override fun onResult(result: Boolean?) {
                onPauseResult(result)
            }
        })
        // A new runner is created for each toggle and bound to this activity for execution.
        val taskRunner = QueueTaskRunner()
        taskRunner.addTask(task)
        taskRunner.executeForActivity(this)
    }

    override val layoutResId: Int get() = R.layout.activity_bottomsheet

    override val recyclerViewId: Int get() = R.id.rvBottomSheetOptions


    /**
     * The list is built from the profile state at the moment the adapter is created; later profile
     * changes are not reflected until a new adapter is built.
     */
    override fun createAdapter(): RecyclerView.Adapter<*> {
        val profile = CircleProfile.getEditableInstance(applicationContext)
        buildMenuItems(profile)
        return OptionsAdapter(items)
    }

    /**
     * viewType 0 marks the title row, which leaves icon and listener null; viewType 1 marks a
     * clickable option.
     */
    private data class ContextMenuItem(
        val viewType: Int,
        val text: String,
        val iconResId: Int? = null,
        val clickListener: View.OnClickListener? = null
    )

    private inner class OptionsAdapter(private val items: List<ContextMenuItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById(R.id.txtOptionName)
        }

        inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val iconView: ImageView = itemView.findViewById(R.id.imgOptionIcon)
            val textView: TextView = itemView.findViewById(R.id.txtOptionName)
        }

        override fun getItemViewType(position: Int): Int {
            return items[position].viewType
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Only type 0 gets the title layout; every other type is inflated as an option row.
            val layout = if (viewType == 0) R.layout.item_bottomsheet_option_title else R.layout.item_bottomsheet_option
            val view = inflater.inflate(layout, parent, false)
            return if (viewType == 0) {
                TitleViewHolder(view)
            } else {
                OptionViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            if (getItemViewType(position) == 0) {
                val titleHolder = holder as TitleViewHolder
                titleHolder.titleView.text = item.text
            } else {
                val optionHolder = holder as OptionViewHolder
                // Every type-1 item built in buildMenuItems sets an icon, so the non-null
                // assertion holds for them.
                optionHolder.iconView.setImageResource(item.iconResId!!)
                optionHolder.iconView.scaleType = ImageView.ScaleType.FIT_CENTER
                optionHolder.textView.text = item.text
                // The listener goes on the whole row, so a tap anywhere on it triggers the option.
                holder.itemView.setOnClickListener(item.clickListener)
            }
        }
    }

    companion object {
        private val TAG = ProfileContextMenuActivity::class.java.canonicalName
    }
}
