/*
 * Shows a bottom sheet of actions for one website or app and returns the chosen outcome to the
 * caller. onCreate reads the intent extras into fields, and the adapter then builds its rows from
 * those fields, so onCreate must finish before createAdapter runs. Tapping Allow, Block or
 * Unmanaged queues an AddCustomSwitchTask. Its callback either sets RESULT_OK with a confirmation
 * message and the colour, or shows a connection error, and then closes the activity. The
 * focus-time row either opens a picker fragment or an upsell, depending on a feature flag.
 */
package com.telleria.circlehome.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.bottomsheet.BottomSheetListActivity
import app.ui.bottomsheet.Task
import com.telleria.circlehome.Constants
import com.telleria.circlehome.filter.model.CustomSwitch
import com.telleria.circlehome.filter.model.FilterSetting
import com.telleria.circlehome.filter.repositories.FilterRepository
import com.telleria.circlehome.focustime.repositories.FocusTimeRepository
import com.telleria.circlehome.focustime.ui.FocusTimePickerFragment
import com.telleria.circlehome.logic.features.FeatureRegistry
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R
import com.tornevan.core.util.Validation
import app.control.QueueTaskRunner
import app.domain.ui.DomainOptionsDataLoader
import app.filter.ui.AddCustomSwitchTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import app.profile.ui.PremiumFeatureClickListener
import javax.inject.Inject

@Suppress("DEPRECATION")
class DomainOptionsActivity : BottomSheetListActivity() {
    @Inject
    lateinit var mFilterRepo: FilterRepository

    @Inject
    lateinit var mFocusTimeRepo: FocusTimeRepository

    /**
     * Created at the end of onCreate from the filtering and focus-time flags, and handed the
     * adapter in initData.
     */
    private lateinit var mFCFilter: DomainOptionsDataLoader
    /**
     * Created on first use and reused for later taps.
     */
    private var progressDialog: QueueTaskRunner? = null
    /**
     * Zero means a plain website; any other value selects the platform path in initData and
     * makeConfirmMessage.
     */
    private var appId = 0
    private var site: String? = null
    private var host: String? = null
    private var color = 0
    private var domain: String? = null
    private var domainState: String? = null

    /**
     * newState is the holder's optionState ("On", "Off" or "Unmanaged"). The result comes back
     * through onCustomSwitchResult, which always ends the activity.
     */
    private fun addCustomSwitch(newState: String) {
        AppLog.logDebug(TAG, "addCustomSwitch")
        if (progressDialog == null) progressDialog = QueueTaskRunner()
        val r = progressDialog!!
        // A runner still busy from an earlier tap has its tasks cancelled before the new task is
        // attached.
        if (r.isRunning) {
            r.cancelTasks()
        }
        val curCtx = applicationContext
        val cp = CircleProfile.getEditableInstance(curCtx)
        val addSwitchTask: Task<Boolean> = AddCustomSwitchTask(
            curCtx,
            cp,
            site,
            newState,
            appId
        )
        // The callback captures the application context rather than the activity, and that context
        // is what finishForResult receives.
        addSwitchTask.setCallback { result: Boolean? ->
            this.onCustomSwitchResult(
                curCtx,
                newState,
                result
            )
        }
        CircleUtils.attachPresenters(this, progressDialog, addSwitchTask)
    }

    private fun onCustomSwitchResult(ctx: Context, newState: String, result: Boolean?) {
        AppLog.logDebug(TAG, "handleResult $result")
        finishForResult(ctx, newState, result)
    }

    private fun finishForResult(ctx: Context, newState: String, result: Boolean?) {
        // Both a null and a false result take the error branch, so only an explicit true returns
        // RESULT_OK.
        if (result != null && result) {
            // runBlocking holds the calling thread until the cache lookup in makeConfirmMessage
            // completes.
            val message = runBlocking(Dispatchers.IO) {
                makeConfirmMessage(newState)
            }
            val rtn = Intent()
            // The caller receives the message text together with the colour that came in through
            // EXTRA_COLOR.
            rtn.putExtra("com.telleria.circlehome.EXTRA_MESSAGE", message)
            rtn.putExtra("com.telleria.circlehome.EXTRA_COLOR", color)
            setResult(RESULT_OK, rtn)
        } else {
            UiHelper.showConnectError(ctx)
        }
        // Runs on both branches, so a failed switch also closes the sheet, after showing the
        // error.
        finish()
    }

    /**
     * Websites are named by domain. Apps use the cached FilterSetting name for appId, and fall
     * back to domain when the cache has no entry. For example, appId 42 looks up key "42".
     */
    private suspend fun makeConfirmMessage(newState: String): String {
        val activity = this
        val name = CircleProfile.getEditableInstance(activity).name
        return if (appId == 0) {
            UiHelper.getSiteStatusMessage(
                activity,
                name,
                newState,
                domain
            )
        } else {
            val categories =
                mFilterRepo.getSettingFromCache(appId.toString()) as FilterSetting?
            UiHelper.getSiteStatusMessage(
                activity,
                name,
                newState,
                categories?.name ?: domain
            )
        }
    }

    /**
     * Forwards to setKeepOpen, so callers can keep the sheet open while work is in progress.
     */
    fun setLoading2(loading: Boolean) {
        setKeepOpen(loading)
    }

    override fun createAdapter(): RecyclerView.Adapter<*> {
        // Reads host, which is only set in onCreate.
        return DomainOptionsRVAdapter(applicationContext, host)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (this.application as CircleHomeApplication).appComponent.inject(this)
        val ctx = applicationContext
        val intent = intent
        val pid = CircleProfile.getEditableInstance(ctx).pidAsInt
        // Blocks until the focus-time read returns. The loader only needs to know whether the list
        // is empty.
        val hasFocusTimes = runBlocking(Dispatchers.IO) {
            mFocusTimeRepo.readFocusTimesForProfile(pid).isNotEmpty()
        }
        // Used when the intent carries no EXTRA_COLOR.
        val defaultColor = ContextCompat.getColor(ctx, R.color.insights)
        val hasFiltering = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_FILTEREDSITE", false)
        color = intent.getIntExtra(
            "com.telleria.circlehome.EXTRA_COLOR",
            defaultColor
        )
        site = intent.getStringExtra("com.telleria.circlehome.EXTRA_SITE")
            ?.replace("www.", "")
        domain = intent.getStringExtra("com.telleria.circlehome.EXTRA_DOMAIN")
        appId = intent.getIntExtra("com.telleria.circlehome.EXTRA_APPID", 0)
        host = domain
            ?.replace("http://", "")
            ?.replace("https://", "")
        mFCFilter = DomainOptionsDataLoader(hasFiltering, hasFocusTimes)
    }

    override val layoutResId: Int
        get() = R.layout.activity_bottomsheet

    override val recyclerViewId: Int
        get() = R.id.rvBottomSheetOptions

    /**
     * A non-null cached app name selects the app wording; otherwise the website title and site are
     * used.
     */
    private fun showFocusTimePicker(activity: DomainOptionsActivity, v: View) {
        val appName = runBlocking(Dispatchers.IO) {
            (activity.mFilterRepo.getSettingFromCache(activity.appId.toString())
                    as FilterSetting?
                    )?.name
        }
        val fragment =
            FocusTimePickerFragment(
                activity.site,
                activity.appId,
                object : FocusTimeRepository.FocusTimeUpdatedListener {
                    override fun onFocusTimeUpdated(id: Int, focusTimeName: String) {
                        val title = if (appName != null) {
                            activity.getString(R.string.focustime_title_appadded)
                        } else {
                            activity.getString(R.string.focustime_title_websiteadded)
                        }
                        val name = appName ?: activity.site
                        val message = activity.getString(
                            R.string.focustime_msg_itemadded, name, focusTimeName
                        )
                        // OK and cancel both finish the activity, so the sheet closes once the
                        // alert is dismissed either way.
                        val okListener = DialogInterface.OnClickListener { _, _ ->
                            activity.finish()
                        }
                        val cancelListener = DialogInterface.OnCancelListener {
                            activity.finish()
                        }
                        activity.showAlertDialog(title, message, okListener, cancelListener)
                    }
                })
        val fm = activity.supportFragmentManager
        // Replaces rootContainer with fade animations and adds the change to the back stack, so
        // Back returns to the option list.
        fm.beginTransaction()
            .setCustomAnimations(
                R.anim.frag_fadein,
                R.anim.frag_fadeout,
                R.anim.frag_fadein,
                R.anim.frag_fadeout
            )
            .replace(R.id.rootContainer, fragment, "com.telleria.circlehome.focustime.ui.focustimepicker")
            .addToBackStack("com.telleria.circlehome.focustime.ui.focustimepicker")
            .commit()
    }

    /**
     * An inner class, so it reads the activity's appId, site, domainState and mFCFilter directly.
     */
    inner class DomainOptionsRVAdapter(mCtx: Context, host: String?) :
        RecyclerView.Adapter<DomainOptionsRVAdapter.OptionViewHolder>() {

        private val context: Context
        val items: MutableList<DomainOptionItem>

        init {
            items = ArrayList()
            context = mCtx
            initData(host)
        }

        /**
         * Adds the title row (type 0) and the visit row (type 1) and works out domainState. Types
         * 2 to 5 are not added in this method. host must be non-null here, because the !! throws
         * otherwise.
         */
        private fun initData(host: String?) {
            items.clear()
            val isPlatform = appId != 0
            AppLog.logDebug(TAG, "isPlatform for mAppID=$appId, isPlatform=$isPlatform")
            val title = host!!.replace("http://", "").replace("https://", "")
            var customSwitch: CustomSwitch? = null
            items.add(DomainOptionItem(title, 0))
            items.add(DomainOptionItem(R.string.visitwebsite, 1))
            val cp = CircleProfile.getEditableInstance(context)
            val customSwitches = cp.customSwitchList
            if (!isPlatform) {
                // The comparison ignores case, so a stored "Example.com" matches the site
                // "example.com". The first match wins.
                customSwitch = customSwitches?.firstOrNull { it.site.equals(site, ignoreCase = true) }
                if (customSwitch != null) {
                    AppLog.logDebug(TAG, "initData found customSwitch ${customSwitch.site}")
                }
                domainState = if (customSwitch == null) "On" else customSwitch.toggle
            } else {
                // Platform states are keyed by appId as a string and cast to String?.
                domainState = cp.platformStateMap[appId.toString()] as String?
            }
            // A missing switch or map entry leaves the domain treated as "On".
            if (domainState == null) {
                domainState = "On"
            }
            AppLog.logDebug(
                TAG,
                "initData url=$host, title=$title, mSite=$site, mDomainState=$domainState, " +
                        "customSwitch.getToggle()=${if (customSwitch != null) customSwitch.toggle else "null"}"
            )
            // If the title is not a valid domain, the loader is neither attached nor given the
            // state, and only the two rows above remain.
            if (!Validation.isValidDomain(title)) return
            // The loader receives this adapter first, then domainState.
            mFCFilter.setAdapter(this)
            mFCFilter.onItemSelected(domainState!!)
        }

        val options: List<DomainOptionItem>
            get() = items

        /**
         * A literal displayStr is used before the string resource id.
         */
        override fun onBindViewHolder(vh: OptionViewHolder, position: Int) {
            val o = items[position]
            if (o.displayStr != null) vh.displayTitle(o.displayStr)
            else vh.displayTitle(o.strResId)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val inflater = parent.context.getSystemService(
                LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
            // Only type 0 gets the title layout; every other type shares the option layout.
            val layoutId = when (viewType) {
                0 -> R.layout.item_bottomsheet_option_title
                else -> R.layout.item_bottomsheet_option
            }
            AppLog.logDebug(TAG, "onCreateViewHolder viewType=$viewType")
            val v = inflater.inflate(layoutId, parent, false)
            return when (viewType) {
                // the title row uses the visit holder, so tapping it also opens the site
                0 -> VisitViewHolder(v)
                1 -> {
                    val visitVH: OptionViewHolder = VisitViewHolder(v)
                    // The accessibility description joins the action text and the site with a
                    // space.
                    visitVH.itemView.contentDescription = (getString(R.string.access_visit) + " " + site)
                    visitVH.icon?.alpha = 0.5f
                    visitVH.displayImage(R.drawable.ic_open_in_new_black_24dp)
                    visitVH
                }

                2 -> {
                    val allowVH: OptionViewHolder = AllowViewHolder(v)
                    allowVH.itemView.contentDescription = (getString(R.string.access_allow) + " " + site)
                    allowVH.icon?.alpha = 0.5f
                    allowVH.displayImage(R.drawable.ic_done_black_24dp)
                    allowVH
                }

                3 -> {
                    val blockVH: OptionViewHolder = BlockViewHolder(v)
                    blockVH.itemView.contentDescription = (getString(R.string.access_notallow) + " " + site)
                    // Block is the only row whose icon is tinted red instead of dimmed to half
                    // alpha.
                    blockVH.icon?.setColorFilter(Color.RED)
                    blockVH.displayImage(R.drawable.ic_block_black_24dp)
                    blockVH
                }

                4 -> {
                    val unmanagedColor = ContextCompat.getColor(context, R.color.filterunmanaged)
                    val unmanagedVH: OptionViewHolder = UnmanagedViewHolder(v)
                    unmanagedVH.itemView.contentDescription = (getString(R.string.access_unmanage) + " " + site)
                    unmanagedVH.icon?.setColorFilter(unmanagedColor)
                    unmanagedVH.displayImage(R.drawable.ic_radio_button_unchecked_black_24dp)
                    unmanagedVH
                }

                5 -> {
                    val focusTimeVH: OptionViewHolder = FocusTimeDomainVH(v)
                    focusTimeVH.itemView.contentDescription = (
                        getString(R.string.access_add_focustime, site)
                    )
                    focusTimeVH.icon?.alpha = 0.5f
                    focusTimeVH.displayImage(R.drawable.ic_add_black_24dp)
                    focusTimeVH
                }

                else -> {
                    // Unknown types fall back to an Unmanaged holder, so tapping one still sends
                    // "Unmanaged".
                    AppLog.logWarning(TAG, "onCreateViewHolder unrecognized viewtype")
                    val unknownVH: OptionViewHolder = UnmanagedViewHolder(v)
                    unknownVH.displayImage(R.drawable.ic_filter_unknown)
                    unknownVH
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            // Each row's view type comes from its item and picks its holder in onCreateViewHolder.
            return items[position].viewType
        }

        /**
         * The click listener is set in this base init. Overrides of createClickListener therefore
         * run before any subclass properties are initialised and must not rely on them.
         */
        abstract inner class OptionViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(R.id.txtOptionName)
            /**
             * Nullable, so a layout without imgOptionIcon still binds; icon calls then do nothing.
             */
            val icon: ImageView? = itemView.findViewById(R.id.imgOptionIcon)

            fun displayImage(resId: Int) {
                icon?.setImageResource(resId)
            }

            init {
                itemView.setOnClickListener(createClickListener())
            }

            abstract fun createClickListener(): View.OnClickListener

            fun displayTitle(title: String?) {
                this.title.text = title

            }

            fun displayTitle(@StringRes titleId: Int) {
                title.setText(titleId)
            }
        }

        private inner class VisitViewHolder(v: View) : OptionViewHolder(v) {
            override fun createClickListener(): View.OnClickListener {
                val activity = this@DomainOptionsActivity
                return View.OnClickListener { openWebsite(activity, it) }
            }

            private fun openWebsite(activity: DomainOptionsActivity, v: View) {
                // Opens the unstripped domain, scheme included.
                CircleUtils.openUrl(activity, activity.domain)
            }
        }

        abstract inner class OptionActionViewHolder(v: View) :
            OptionViewHolder(v) {
            /**
             * Sends the holder's state through addCustomSwitch, which starts the task and its
             * finish-on-result flow.
             */
            private fun onOptionClick(activity: DomainOptionsActivity, holder: OptionActionViewHolder, v: View) {
                activity.addCustomSwitch(holder.optionState)
            }

            override fun createClickListener(): View.OnClickListener {
                val activity = this@DomainOptionsActivity
                val holder = this@OptionActionViewHolder
                return View.OnClickListener { onOptionClick(activity, holder, it) }
            }

            /**
             * Read on each click; each subclass returns a fixed state string.
             */
            abstract val optionState: String
        }

        private inner class AllowViewHolder(v: View) : OptionActionViewHolder(v) {
            override val optionState
                get() = "On"
        }

        private inner class BlockViewHolder(v: View) : OptionActionViewHolder(v) {
            override val optionState
                get() = "Off"
        }

        private inner class UnmanagedViewHolder(v: View) : OptionActionViewHolder(v) {
            override val optionState
                get() = "Unmanaged"
        }

        inner class FocusTimeDomainVH(v: View) : OptionViewHolder(v) {
            /**
             * The feature flag is read once, when the holder is created. A holder made while the
             * feature is off keeps the upsell listener until it is recreated.
             */
            override fun createClickListener(): View.OnClickListener {
                // if FocusTime is disabled, display premium upsell screen
                return if (FeatureRegistry.isFeatureEnabled(Constants.FEATURE.FOCUSTIME, true)) {
                    val activity = this@DomainOptionsActivity
                    View.OnClickListener { showFocusTimePicker(activity, it) }
                } else {
                    val featureName = getString(R.string.feature_focustime)
                    PremiumFeatureClickListener(
                        featureName,
                        R.drawable.image_focustime_empty,
                        R.string.focustime_premium,
                        DomainOptionsActivity::class.java
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Log tag shared by the activity and its adapter.
         */
        private val TAG = DomainOptionsActivity::class.java.canonicalName
    }
}
