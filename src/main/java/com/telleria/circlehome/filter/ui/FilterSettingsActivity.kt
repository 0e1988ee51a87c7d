/*
 * Lets the user pick a filter level for a profile, switch individual filter settings on or off,
 * and then sync the result. FilterSettingsViewModel publishes LiveData for the level, its
 * description, the dirty flag, the four setting lists and the expanded row. onCreate observes each
 * one and pushes the values into the adapters or into view visibility. Taps go from the inner
 * click listeners to the view model. The listeners then refresh rows in their own list and in the
 * sibling list, so the apps-and-sites and categories tabs show the same state. Saving runs through
 * saveChanges, which may first show an alert and then follows the syncFilters status to show
 * loading, show an error, or move on.
 */
package com.telleria.circlehome.filter.ui

import app.analytics.AppEventLogger
import android.animation.LayoutTransition
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.filter.model.FilterLevel
import com.telleria.circlehome.filter.model.FilterSetting
import com.telleria.circlehome.filter.repositories.FilterRepository
import com.telleria.circlehome.filter.viewmodels.FilterSettingsViewModel
import com.telleria.circlehome.filter.viewmodels.FilterSettingsViewModelFactory
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.logic.CoroutineDispatchers
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.net.utils.Resource
import com.telleria.circlehome.net.utils.Status
import com.telleria.circlehome.repositories.ProfileRepository
import com.telleria.circlehome.ui.CircleHomeApplication
import com.telleria.circlehome.ui.ConfirmActivity
import com.telleria.circlehome.ui.CustomFilterOptionsActivity
import com.telleria.circlehome.ui.FilterTourModalActivity
import com.telleria.circlehome.ui.HeaderItemDecoration
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.ui.ToolbarActivity.ToolbarConfig
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.ui.devices.AddDevicesLandingActivity
import com.telleria.circlehome.ui.devices.AssignDevicesActivity
import com.telleria.circlehome.utils.AlertDialogHelper
import com.telleria.circlehome.utils.AppLog.logDebug
import com.telleria.circlehome.utils.CircleUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tornevan.circle.R
import app.binding.FilterLevelBinding
import app.binding.FilterSettingsBinding
import app.filter.ui.FilterListHelper
import app.filter.ui.OnFilterActionListener
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * Open so that subclasses can replace the exit, error, save-prompt and setup-finish steps
 * (confirmSaveOnBack, superBackPressed, showErrorMessage, exitWithoutSaving, finishSetupFlow).
 */
open class FilterSettingsActivity: ToolbarActivity() {
    /**
     * Both bindings are assigned in createContentView and must be set before onCreate's body or
     * any observer touches them.
     */
    lateinit var filterSettingBinding: FilterSettingsBinding
    /**
     * This is the nested binding taken from filterSettingBinding.filterLevelContainer, not a
     * separately inflated layout.
     */
    lateinit var filterLevelBinding: FilterLevelBinding
    /**
     * The injected fields are filled by appComponent.inject in onCreate, and the view model
     * factory reads them. mFilterViewModel must therefore not be accessed before injection.
     */
    @Inject
    lateinit var mProfileRepo: ProfileRepository

    @Inject
    lateinit var mFilterRepo: FilterRepository

    @Inject
    lateinit var mDispatchers: CoroutineDispatchers

    /**
     * These adapters are typed by their abstract bases and created in onCreate. Click listeners
     * reach across to them to mirror a change into the other tab.
     */
    lateinit var mCategoriesAdapter: AbstractFilterOptionsGroup
    lateinit var mAppsAndSitesAdapter: AbstractFilterSettingsGroup
    lateinit var mCustomSitesAdapter: AbstractFilterCategoryGroup
    /**
     * The viewModels delegate is lazy, so this factory runs on first access and reads the
     * add-profile flag from the launching intent, defaulting to false. launchNextActivity passes
     * the same extra as true to the next screen.
     */
    private val mFilterViewModel: FilterSettingsViewModel by viewModels {
        val addProfile = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", false)
        FilterSettingsViewModelFactory(
            this, mFilterRepo, mProfileRepo, addProfile, mDispatchers
        )
    }
    /**
     * ScrollListener compares dy against this value. With -8, the fab hides when dy > 8 and shows
     * when dy < -8. A dy of 5 leaves the fab as it is.
     */
    private val scrollThreshold: Int = -8
    /**
     * Holds the toggle that onFilterLevelChanged last checked and disabled, so the next level
     * change can restore it.
     */
    private var currentLevelToggle: ToggleButton? = null
    /**
     * When set, this class replaces the screen that launchNextActivity would otherwise choose.
     */
    private var targetClass: Class<*>? = null

    /**
     * Must be called before launchNextActivity runs to take effect.
     */
    fun setTargetClass(targetClass: Class<*>?) {
        this.targetClass = targetClass
    }

    fun getScrollThreshold(): Int {
        return scrollThreshold
    }

    companion object {
        /**
         * TAG is only a log label.
         */
        private val TAG: String = FilterSettingsActivity::class.java.canonicalName
        /**
         * These tags serve both as fragment tags and as back stack names. updateTitle looks up
         * SEARCH_TAG to pick the toolbar title.
         */
        private const val SEARCH_TAG =
            "com.telleria.circlehome.filter.ui.search"
        private const val ADD_CUSTOM_SITE_TAG =
            "com.telleria.circlehome.filter.ui.addcustomsite"
    }

    /**
     * True while the search or add-custom-site fragment is stacked. onBackPressed and
     * onBackStackChanged branch on it.
     */
    protected fun hasBackStack(): Boolean {
        return supportFragmentManager.backStackEntryCount > 0
    }

    /**
     * Sets the accessibility label of each of the four level toggles from its string resource.
     */
    private fun resetContentDescriptions() {
        logDebug(FilterSettingsActivity.TAG, "resetContentDescription")
        filterLevelBinding.filterlevelkid.contentDescription =
            getString(R.string.filterkid)
        filterLevelBinding.filterlevelteen.contentDescription =
            getString(R.string.filterteen)
        filterLevelBinding.filterleveladult.contentDescription =
            getString(R.string.filteradult)
        filterLevelBinding.filterlevelnone.contentDescription =
            getString(R.string.filternone)
    }

    /**
     * The action button is hidden here, and onFilterLevelChanged hides it again on every level
     * change.
     */
    override fun initViews() {
        applyToolbarConfig(ToolbarConfig().setTitleRes(R.string.filter))
        backButton.setOnClickListener { onBackClick(it) }
        actionButton.setOnClickListener { onCustomFilterClick(it) }
        actionButton.visibility = View.GONE
        extraIconView.visibility = View.VISIBLE
        extraIconView.setOnClickListener { onHelpClick(it) }
    }

    /**
     * Scroll flags only take effect once the modified params are assigned back to the
     * AppBarLayout. The bar collapses only while the tabs are shown and stays fixed for the empty
     * states.
     */
    private fun setToolbarScrollable(canScroll: Boolean) {
        val param = filterSettingBinding.filterAppBarLayout.layoutParams as AppBarLayout.LayoutParams
        param.scrollFlags =
            if (canScroll) AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
            else AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
        filterSettingBinding.filterAppBarLayout.layoutParams = param
    }

    /**
     * Only the continue button runs doSave. Cancel just dismisses, so the setting keeps its old
     * state. The message embeds the profile name from the view model.
     */
    private fun showFacebookAlertDialog(
        doSave: DialogInterface.OnClickListener
    ) {
        val cancel = DialogInterface.OnClickListener { di, _ ->
            di.dismiss()
        }
        val message = UiHelper.replaceResourceText(
            applicationContext,
            R.string.filter_facebook_alert,
            R.string.textreplace_name,
            mFilterViewModel.getProfileName()
        )
        val title = getString(R.string.filter)
        AlertDialogHelper.showAlertWithListeners(
            this, title, message, R.string.continue_txt, R.string.cancel, doSave, cancel
        )
    }

    /**
     * Reads the database key with a default of "false", so a missing key counts as unseen and any
     * other stored value suppresses the modal. This method never writes the key.
     */
    private fun showTourIfUnseen(context: Context) {
        val tourSeen = CircleMediaDatabase.get(context).getValue("filterModalDisplayed", "false")
        if (tourSeen == "false") {
            val intent = Intent()
            intent.setClass(context, FilterTourModalActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.fadein, 0)
        }
    }

    /**
     * One instance exists per level. The isPressed check lets only user taps reach the view model.
     * onFilterLevelChanged clears isPressed on the old toggle before unchecking it.
     */
    inner class FilterLevelClickListener(private val filterLevel: FilterLevel): CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(btn: CompoundButton, isChecked: Boolean) {
            if (btn.isPressed) {
                logDebug(TAG, "mFilterLevelClickListener: $filterLevel checked")
                mFilterViewModel.updateFilterLevel(filterLevel)
            }
        }
    }

    /**
     * Any stacked fragment other than search, such as the add-custom-site one, gets the custom
     * title.
     */
    private fun updateTitle() {
        val titleRes = if (supportFragmentManager.findFragmentByTag(SEARCH_TAG) != null) {
            R.string.filter_search_title
        } else {
            R.string.filter_custom_title
        }
        applyToolbarConfig(ToolbarConfig().setTitleRes(titleRes))
    }

    /**
     * Shown when the level is null. The view is inflated without a parent, and the container is
     * emptied first, so repeated calls replace the view instead of stacking copies.
     */
    private fun showEmptyCustomState() {
        val context = applicationContext
        val inflater = layoutInflater
        val emptyView = inflater.inflate(R.layout.item_empty_state,null)
        val textView = emptyView.findViewById<TextView>(R.id.txtEmptyHeader)
        val msgView = emptyView.findViewById<TextView>(R.id.txtEmptyMessage)
        val imageView = emptyView.findViewById<ImageView>(R.id.imgEmpty)
        val name = mFilterViewModel.getProfileName()
        val headerText = getString(R.string.filter_empty_title)
        textView.text = headerText
        val message = UiHelper.replaceResourceText(context, R.string.filter_empty_msg, R.string.textreplace_name, name)
        msgView.text = message
        val emptyDrawable = resources.getDrawable(R.drawable.image_filter_empty)
        imageView.setImageDrawable(emptyDrawable)
        filterSettingBinding.filterEmptyState.removeAllViews()
        filterSettingBinding.filterEmptyState.addView(emptyView)
    }

    /**
     * Same construction as showEmptyCustomState, but with the no-filter header, description and
     * image for FilterLevel.NONE.
     */
    private fun showEmptyNoneState() {
        val inflater = layoutInflater
        val emptyView = inflater.inflate(R.layout.item_empty_state,null)
        val textView = emptyView.findViewById<TextView>(R.id.txtEmptyHeader)
        val msgView = emptyView.findViewById<TextView>(R.id.txtEmptyMessage)
        val imageView = emptyView.findViewById<ImageView>(R.id.imgEmpty)
        textView.text = getString(R.string.filternone)
        msgView.text = getString(R.string.filternone_desc)
        val emptyDrawable = resources.getDrawable(R.drawable.image_filter_none)
        imageView.setImageDrawable(emptyDrawable)
        filterSettingBinding.filterEmptyState.removeAllViews()
        filterSettingBinding.filterEmptyState.addView(emptyView)
    }

    /**
     * Maps a level to its toggle. Null or any other value returns null, so after the swap in
     * onFilterLevelChanged no toggle stays checked.
     */
    private fun toggleForLevel(level: FilterLevel?): ToggleButton? {
        return when (level) {
            FilterLevel.KID -> {
                filterLevelBinding.filterlevelkid
            }
            FilterLevel.TEEN -> {
                filterLevelBinding.filterlevelteen
            }
            FilterLevel.ADULT -> {
                filterLevelBinding.filterleveladult
            }
            FilterLevel.NONE -> {
                filterLevelBinding.filterlevelnone
            }
            else -> {
                null
            }
        }
    }

    private fun setDefaultTitle() {
        applyToolbarConfig(ToolbarConfig().setTitleRes(R.string.filter))
    }

    /**
     * Resets the accessibility labels, then wires one listener per level to its toggle.
     */
    private fun setupLevelToggles() {
        resetContentDescriptions()
        filterLevelBinding.filterlevelkid.setOnCheckedChangeListener(FilterLevelClickListener(FilterLevel.KID))
        filterLevelBinding.filterlevelteen.setOnCheckedChangeListener(FilterLevelClickListener(FilterLevel.TEEN))
        filterLevelBinding.filterleveladult.setOnCheckedChangeListener(FilterLevelClickListener(FilterLevel.ADULT))
        filterLevelBinding.filterlevelnone.setOnCheckedChangeListener(FilterLevelClickListener(FilterLevel.NONE))
    }

    /**
     * The view argument is unused; the click goes through the overridden onBackPressed.
     */
    private fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Saves with confirm, so an Instagram/Facebook clash still diverts to showFbInstaAlert first.
     */
    private fun onCustomFilterClick(view: View) {
        logDebug(TAG, "onClick starting custom filter")
        saveChanges(true)
    }

    /**
     * Opens the help screen with a video, using the filter help title and description.
     */
    private fun onHelpClick(view: View) {
        UiHelper.showHelpWithVideo(
            this,
            R.string.filter_help_title,
            R.string.filter_help_description,
            "https://vimeo.com/356031222/7d2c3ac4b2"
        )
    }

    /**
     * SUCCESS leaves the screen and ERROR shows the connection error. Any other status, such as
     * loading, is ignored.
     */
    private fun onDataStatusChanged(status: Resource<*>) {
        if (status.status == Status.SUCCESS) {
            exitWithoutSaving()
        } else if (status.status == Status.ERROR) {
            showErrorMessage()
        }
    }

    /**
     * The adapter is passed in because the privacy adapter is a local in onCreate rather than a
     * field.
     */
    private fun updatePrivacyAdapter(
        adapter: PrivacyAdapter,
        privacyList: List<FilterSetting>
    ) {
        adapter.setItems(privacyList)
    }

    private fun updateAppsAndSites(list: List<FilterSetting>) {
        mAppsAndSitesAdapter.setItems(list)
    }

    private fun updateCategories(list: List<FilterSetting>) {
        mCategoriesAdapter.setItems(list)
    }

    private fun updateCustomSites(list: List<FilterSetting>) {
        mCustomSitesAdapter.setItems(list)
    }

    /**
     * A null pair collapses every expanded row in the categories, apps-and-sites and privacy
     * lists; custom sites are not touched. Otherwise the row's viewType picks the list: 1 is apps
     * and sites, 2 is categories, 8 is privacy. Any other type is ignored. For example, viewType 2
     * with isChild true calls mCategoriesAdapter.setItemExpanded(current, true).
     */
    private fun onFilterSettingChanged(
        privacyAndSafetyAdapter: PrivacyAdapter,
        pair: Pair<FilterSetting, Boolean>?
    ) {
        if (pair == null) {
            listOf(
                mCategoriesAdapter,
                mAppsAndSitesAdapter,
                privacyAndSafetyAdapter
            )
                .forEach { it.clearExpandedStates() }
        } else {
            val (current, isChild) = pair
            val adapter: BaseFilterAdapter? = when (current.viewType) {
                1 -> mAppsAndSitesAdapter
                2 -> mCategoriesAdapter
                8 -> privacyAndSafetyAdapter
                else -> null
            }
            adapter?.setItemExpanded(current, isChild)
        }
    }

    /**
     * Labels follow the page order in createPageAdapter. Position 2 and any higher index fall to
     * custom sites.
     */
    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        when (position) {
            0 -> tab.setText(R.string.platforms)
            1 -> tab.setText(R.string.categories)
            else -> tab.setText(R.string.customsites)
        }
    }

    /**
     * Tab index 2 is custom sites, so the fab adds a custom site there and opens search on the
     * other tabs.
     */
    private fun onFabClick(view: View) {
        if (filterSettingBinding.filterTabSwitch.selectedTabPosition == 2) {
            showCustomSiteFragment()
        } else {
            showSearchFragment()
        }
    }

    /**
     * Runs on every push or pop. While a fragment is stacked, only the title changes. Once the
     * stack is empty, the save button hidden by the show*Fragment methods returns, and the view
     * model recomputes the custom filter position. A non-negative position selects tab 0 and
     * scrolls that row to 75dp below the top. It marks the row expanded, then resets the position
     * so later pops do not repeat this. This requires the apps-and-sites list to be attached with
     * a LinearLayoutManager.
     */
    private fun onBackStackChanged() {
        if (hasBackStack()) {
            updateTitle()
        } else {
            filterSettingBinding.btnSaveFilter.visibility = View.VISIBLE
            setDefaultTitle()
            mFilterViewModel.notifyAppsUpdated()
            mFilterViewModel.updateCustomPosition()
            if (mFilterViewModel.getCustomFilterPosition() >= 0) {
                filterSettingBinding.filterTabSwitch.getTabAt(0)?.select()
                val offset = UiHelper.dpToPx(applicationContext, 75).toInt()
                (mAppsAndSitesAdapter.recyclerView?.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(
                        mFilterViewModel.getCustomFilterPosition(),
                        offset
                    )
                mAppsAndSitesAdapter.expandedPosition = mFilterViewModel.getCustomFilterPosition()
                mFilterViewModel.resetCustomFilter()
            }
        }
    }

    /**
     * In the setup flow, a NONE level asks for confirmation first. Otherwise an ADULT level logs
     * its analytics event before saving.
     */
    private fun onSaveButtonClick(it: View) {
        if (mFilterViewModel.isSetupFlag() && mFilterViewModel.isLevelNone()) {
            showNoneConfirm()
        } else {
            if (mFilterViewModel.getLevelLiveData().value == FilterLevel.ADULT) {
                AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.SET_ADULT_FILTER, this)
            }
            saveChanges(true)
        }
    }

    /**
     * A null or NONE level hides the tabs, pager, privacy list and fab, and fixes the toolbar.
     * Null shows the custom empty state and hides save. NONE shows the no-filter state and keeps
     * save visible. Any other level shows the full editor.
     */
    private fun onFilterLevelChanged(level: FilterLevel?) {
        actionButton.visibility = View.GONE
        if (mFilterViewModel.isLevelNoneOrNull(level)) {
            filterSettingBinding.filterTabSwitch.visibility =
                View.GONE
            filterSettingBinding.filterViewPager.visibility =
                View.GONE
            filterSettingBinding.filterRecyclerView.visibility =
                View.GONE
            filterSettingBinding.fabFilterSearch.hide()
            setToolbarScrollable(false)
            if (level == null) {
                filterSettingBinding.filterEmptyState.visibility =
                    View.VISIBLE
                showEmptyCustomState()
                filterSettingBinding.btnSaveFilter.visibility =View.GONE
            } else {
                if (mFilterViewModel.isLevelNone(level)) {
                    filterSettingBinding.filterEmptyState.visibility =
                        View.VISIBLE
                    showEmptyNoneState()
                    filterSettingBinding.btnSaveFilter.visibility = View.VISIBLE
                }
            }

        } else {
            filterSettingBinding.filterTabSwitch.visibility = View.VISIBLE
            filterSettingBinding.filterOptionsLayout.visibility = View.VISIBLE
            filterSettingBinding.filterViewPager.visibility =
                View.VISIBLE
            filterSettingBinding.filterRecyclerView.visibility =
                View.VISIBLE
            filterSettingBinding.filterEmptyState.visibility = View.GONE
            filterSettingBinding.btnSaveFilter.visibility = View.VISIBLE
            filterSettingBinding.fabFilterSearch.show()
            setToolbarScrollable(true)
        }
        // The previous toggle is unpressed, unchecked and re-enabled. The new one is checked,
        // pressed and disabled, so tapping the active level does nothing. If prev and next are the
        // same toggle, it is reset and then set again, ending checked and disabled.
        val prev = currentLevelToggle
        val next = toggleForLevel(level)
        currentLevelToggle = next
        prev?.also {
            it.isPressed = false
            it.isChecked = false
            it.isEnabled = true
        }
        currentLevelToggle?.also {
            it.isChecked = true
            it.isPressed = true
            it.isEnabled = false
        }
    }

    /**
     * Null or R.string.empty collapses the description with GONE. A real resource is set while the
     * view is INVISIBLE and then made VISIBLE.
     */
    private fun onDescriptionChanged(@StringRes descResId: Int?) {
        if (descResId != null && descResId != R.string.empty) {
            filterSettingBinding.filterLevelDesc.visibility = View.INVISIBLE
            filterSettingBinding.filterLevelDesc.setText(descResId!!)
            filterSettingBinding.filterLevelDesc.visibility =View.VISIBLE
        } else {
            filterSettingBinding.filterLevelDesc.visibility = View.GONE
        }
    }

    /**
     * The value comes from getSyncErrorLiveData; a true value enables the save button.
     */
    private fun onDirtyChanged(isDirty: Boolean) {
        filterSettingBinding.btnSaveFilter.isEnabled = isDirty
    }

    // Hides the search button while the list scrolls down and shows it again when scrolling up or idle
    inner class ScrollListener(private val fab: FloatingActionButton): RecyclerView.OnScrollListener() {
        /**
         * When the list stops, the fab is brought back even if the last scroll step hid it.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                fab.show()
            }
            super.onScrollStateChanged(recyclerView, newState)
        }

        /**
         * Compares dy, the vertical scroll in pixels since the last callback, against the
         * threshold in both directions. Scrolling down past it hides the fab, and scrolling up
         * past it shows the fab.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > -getScrollThreshold()) {
                fab.hide()
            } else if (dy < getScrollThreshold()) {
                fab.show()
            }
            super.onScrolled(recyclerView, dx, dy)
        }
    }

    /**
     * Backs filterRecyclerView rather than a pager page. Attaching adds a header decoration with
     * the privacy-and-safety label.
     */
    inner class PrivacyAdapter(private val activity: FilterSettingsActivity): AbstractFilterDefaultsGroup() {
        override fun getToggleCallbacks(): OnFilterActionListener {
            return PrivacyClickListener(activity, this)
        }

        override fun onAttachedToRecyclerView(rv: RecyclerView) {
            super.onAttachedToRecyclerView(rv)
            rv.addItemDecoration(
                HeaderItemDecoration(
                    rv, R.string.privacyandsafety
                )
            )
        }
    }

    inner class PrivacyClickListener(
        private val activity: FilterSettingsActivity,
        private val adapter: AbstractFilterDefaultsGroup): OnFilterActionListener {
        /**
         * The toggle is applied first. If it leaves the special filter on, ConfirmActivity opens
         * with request code 28. onActivityResult acts only on an OK result carrying an index other
         * than -1. The row is redrawn immediately either way.
         */
        override fun onSettingSelected(
            viewHolder: RecyclerView.ViewHolder,
            filterSetting: FilterSetting
        ) {
            activity.mFilterViewModel.togglePrivacyAndSafety(filterSetting)
            if (activity.mFilterViewModel.isSpecialFilterOn(filterSetting)) {
                val intent = Intent()
                intent.setClass(activity, ConfirmActivity::class.java)
                intent.putExtra(
                    "com.telleria.circlehome.EXTRA_MESSAGE",
                    activity.resources.getString(R.string.googlesafesearchwarning)
                )
                intent.putExtra(
                    "com.telleria.circlehome.EXTRA_TITLE",
                    activity.resources.getString(R.string.safesearch)
                )
                activity.startActivityForResult(
                    intent,
                    28
                )
            }
            adapter.notifyItemChanged(viewHolder.adapterPosition)
        }

        override fun onSettingDismissed(
            viewHolder: RecyclerView.ViewHolder,
            filterSetting: FilterSetting
        ) {
            // A dismiss on a privacy row toggles its expansion through the view model rather than
            // changing its state.
            activity.mFilterViewModel.toggleExpansion(viewHolder.adapterPosition, filterSetting)
        }

    }

    /**
     * Page 0 of the pager. Attaching adds a ScrollListener that hides and shows the shared search
     * fab.
     */
    inner class AppsAndSitesAdapter(private val activity: FilterSettingsActivity): AbstractFilterSettingsGroup() {
        override fun getCategoryCallbacks(): OnFilterActionListener {
            return AppsAndSitesClickListener(activity, this)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            val fab = activity.filterSettingBinding.fabFilterSearch
            recyclerView.addOnScrollListener(ScrollListener(fab))
        }
    }

    inner class AppsAndSitesClickListener(
        private val activity: FilterSettingsActivity,
        private val adapter: AbstractFilterSettingsGroup
    ): OnFilterActionListener {
        /**
         * When isFacebookFilterOn holds, the toggle and the two row refreshes wait until the
         * dialog's continue button. Otherwise they happen at once. Each path redraws this row and
         * mirrors the setting into the categories list. The tour check runs immediately, before
         * any dialog answer.
         */
        override fun onSettingSelected(viewHolder: RecyclerView.ViewHolder, filterSetting: FilterSetting) {
            if (activity.mFilterViewModel.isFacebookFilterOn(filterSetting)) {
                activity.showFacebookAlertDialog { _, _ ->
                    activity.mFilterViewModel.toggleFilterState(filterSetting)
                    adapter.notifyItemChanged(viewHolder.adapterPosition)
                    activity.mCategoriesAdapter.refreshItem(filterSetting)
                }
            } else {
                activity.mFilterViewModel.toggleFilterState(filterSetting)
                adapter.notifyItemChanged(viewHolder.adapterPosition)
                activity.mCategoriesAdapter.refreshItem(filterSetting)
            }
            activity.showTourIfUnseen(activity.applicationContext)
        }

        /**
         * A dismiss toggles the expansion of the row at this adapter position.
         */
        override fun onSettingDismissed(viewHolder: RecyclerView.ViewHolder, filterSetting: FilterSetting) {
            activity.mFilterViewModel.toggleExpansion(viewHolder.adapterPosition, filterSetting)
        }
    }

    /**
     * Page 1. The adapter uses two listener sets: getCategoryCallbacks returns
     * CategoriesClickListener, and getAppCallbacks returns CategoriesChildClickListener.
     */
    inner class CategoriesAdapter(private val activity: FilterSettingsActivity): AbstractFilterOptionsGroup() {
        override fun getCategoryCallbacks(): OnFilterActionListener {
            return CategoriesClickListener(activity, this)
        }

        override fun getAppCallbacks(): OnFilterActionListener {
            return CategoriesChildClickListener(activity, this)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            val fab = activity.filterSettingBinding.fabFilterSearch
            recyclerView.addOnScrollListener(ScrollListener(fab))
        }
    }

    inner class CategoriesClickListener(
        private val activity: FilterSettingsActivity,
        private val adapter: CategoriesAdapter
    ): OnFilterActionListener {
        /**
         * Toggles the setting, redraws the row and mirrors the new state into the apps-and-sites
         * list.
         */
        override fun onSettingSelected(
            viewHolder: RecyclerView.ViewHolder,
            filterSetting: FilterSetting
        ) {
            activity.mFilterViewModel.toggleFilterState(filterSetting)
            adapter.notifyItemChanged(viewHolder.adapterPosition)
            activity.mAppsAndSitesAdapter.refreshItem(filterSetting)
        }

        override fun onSettingDismissed(
            viewHolder: RecyclerView.ViewHolder,
            filterSetting: FilterSetting
        ) {
            // Dismissing these rows does nothing.
            return
        }
    }

    inner class CategoriesChildClickListener(
        private val activity: FilterSettingsActivity,
        private val adapter: CategoriesAdapter
    ): OnFilterActionListener {
        /**
         * The expansion state is read before any toggling. An id missing from expandedStates
         * counts as collapsed.
         */
        override fun onSettingSelected(
            viewHolder: RecyclerView.ViewHolder,
            filterSetting: FilterSetting
        ) {
            val isExpanded = adapter.expandedStates[filterSetting.id] ?: false
            // child rows start two positions below the category row
            var insertStart = viewHolder.adapterPosition + 2
            val childSize = filterSetting.childCategories.size
            // Toggling before the copy lets the children take the parent's new state, not its old
            // one.
            activity.mFilterViewModel.toggleFilterState(filterSetting)
            // A collapsed category is expanded first so its child rows are present in the
            // categories list. Then each child takes the parent's new state, is saved as a toggle,
            // and is mirrored into the apps-and-sites list.
            if (childSize > 0) {
                val list =
                    if (isExpanded) activity.mCategoriesAdapter.getAllSettings()
                    else {
                        activity.mFilterViewModel.toggleExpansion(
                            viewHolder.adapterPosition,
                            filterSetting
                        )
                        activity.mCategoriesAdapter.getAllSettings()
                    }
                list.subList(insertStart, insertStart + childSize)
                    .forEach {
                        it.state = filterSetting.state
                        val model = activity.mFilterViewModel
                        model.saveFilterToggle(it)
                        activity.mAppsAndSitesAdapter.refreshItem(it)
                        adapter.notifyItemChanged(insertStart++)
                    }
            }
            // The tour check runs, and the parent row is redrawn only after all its children are
            // updated.
            activity.showTourIfUnseen(activity.applicationContext)
            adapter.notifyItemChanged(viewHolder.adapterPosition)
        }

        override fun onSettingDismissed(
            viewHolder: RecyclerView.ViewHolder,
            filterSetting: FilterSetting
        ) {
            // A dismiss only expands or collapses the category, leaving its state alone.
            activity.mFilterViewModel.toggleExpansion(
                viewHolder.adapterPosition,
                filterSetting
            )
        }

    }

    /**
     * Page 2. It uses the same fab scroll behaviour as the other pages.
     */
    inner class CustomSitesAdapter(private val activity: FilterSettingsActivity): AbstractFilterCategoryGroup() {
        override fun getSettingCallbacks(): OnFilterActionListener {
            return CustomSitesClickListener(activity, this)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            val fab = activity.filterSettingBinding.fabFilterSearch
            recyclerView.addOnScrollListener(ScrollListener(fab))
        }
    }

    inner class CustomSitesClickListener(
        private val activity: FilterSettingsActivity,
        private val adapter: CustomSitesAdapter
    ): OnFilterActionListener {
        override fun onSettingSelected(
            viewHolder: RecyclerView.ViewHolder,
            filterSetting: FilterSetting
        ) {
            // Toggles the custom site and redraws its row; nothing is mirrored to other lists.
            activity.mFilterViewModel.toggleFilterState(filterSetting)
            adapter.notifyItemChanged(viewHolder.adapterPosition)
        }

        override fun onSettingDismissed(
            viewHolder: RecyclerView.ViewHolder,
            filterSetting: FilterSetting
        ) {
            // Opens the options screen for this domain with request code 1. The index extra uses
            // the same key that onActivityResult reads, so both spellings must stay identical for
            // removal to work.
            val customDomainTapIntent = Intent()
            customDomainTapIntent.setClass(
                activity,
                CustomFilterOptionsActivity::class.java
            )
            // FLAG_ACTIVITY_SINGLE_TOP makes Android reuse an options screen already on top
            // instead of creating a second one.
            customDomainTapIntent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            customDomainTapIntent.putExtra(
                "com.telleria.circlehome.EXTRA_DOMAIN",
                filterSetting.name
            )
            customDomainTapIntent.putExtra(
                "com.circlemdia.circlehome.EXTRA_INDEX",
                viewHolder.adapterPosition
            )
            activity.startActivityForResult(
                customDomainTapIntent,
                1
            )
        }

    }

    /**
     * With a fragment stacked, search analytics are logged and the fragment is popped. A search
     * term plus added apps logs both events, either one alone logs just that event, and neither
     * logs nothing. With no stack, the setup flow deletes the added user and follows its status. A
     * sync error asks whether to save. Otherwise the screen exits.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (hasBackStack()) {
            val addedAppsList = mFilterViewModel.getRecentlySearched()
            val searchTerm = mFilterViewModel.getSelectedName()
            logDebug(FilterSettingsActivity.TAG, "Filter Search addedAppsList: $addedAppsList")
            logDebug(FilterSettingsActivity.TAG, "Filter Search noResultSearchTerm: $searchTerm")
            if (searchTerm != null && addedAppsList.isNotEmpty()) {
                AppEventLogger.trackFilterSearchAddedApps(
                    applicationContext, addedAppsList
                )
                AppEventLogger.trackFilterSearchNoResults(
                    applicationContext, searchTerm
                )
            } else if (addedAppsList.isNotEmpty()) {
                AppEventLogger.trackFilterSearchAddedApps(
                    applicationContext, addedAppsList
                )
            } else if (searchTerm != null) {
                AppEventLogger.trackFilterSearchNoResults(
                    applicationContext, searchTerm
                )
            }
            // The pop runs immediately, so the back stack listener sees the emptied stack within
            // this call.
            supportFragmentManager.popBackStackImmediate()
        } else if (mFilterViewModel.isSetupFlag()) {
            val status = mFilterViewModel.deleteAddedUser()
            status.observe(this) { action ->
                onDataStatusChanged(action)
            }
        } else if (mFilterViewModel.hasSyncError()) {
            confirmSaveOnBack()
        } else {
            exitWithoutSaving()
        }
    }

    /**
     * Save calls saveChanges(false), skipping the clash check. Discard leaves through
     * superBackPressed and does not log the profile-filter event.
     */
    open fun confirmSaveOnBack() {
        AlertDialogHelper.showSaveChangesPrompt(this, DialogInterface.OnClickListener { _, _ ->
            saveChanges(false)
        }, DialogInterface.OnClickListener { _, _ ->
            superBackPressed()
        })
    }

    /**
     * Calls the base class's back handling, not this class's override, so it cannot loop back into
     * onBackPressed.
     */
    open fun superBackPressed() {
        super.onBackPressed()
    }

    open fun showErrorMessage() {
        UiHelper.showConnectError(applicationContext)
    }

    /**
     * Also used after a successful save, not only when nothing was saved. It logs the
     * profile-filter event and then leaves through the base back handling.
     */
    open fun exitWithoutSaving() {
        AppEventLogger.trackProfileFilterSet(applicationContext)
        super.onBackPressed()
    }

    /**
     * Injection must precede the first access to mFilterViewModel. The adapters must exist before
     * the observers are registered, because every observer writes into them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logDebug(TAG, "onCreate")
        (application as CircleHomeApplication).appComponent.inject(this)
        val privacyAndSafetyAdapter =
            PrivacyAdapter(this)
        FilterListHelper.setupRecyclerView(
            filterSettingBinding.filterRecyclerView,
            privacyAndSafetyAdapter
        )
        mAppsAndSitesAdapter = AppsAndSitesAdapter(this)
        mCategoriesAdapter = CategoriesAdapter(this)
        mCustomSitesAdapter = CustomSitesAdapter(this)
        filterSettingBinding.btnSaveFilter.setOnClickListener {
            onSaveButtonClick(it)
        }
        // Stops the layout container from animating views as they disappear when the level
        // switches sections on or off.
        filterSettingBinding.filterContentLayout.layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING)
        // The level observer drives the empty states and the toggle swap. The other observers feed
        // the description, the save enablement, each list and the expanded row.
        mFilterViewModel.getLevelLiveData().observe(this) { action ->
            onFilterLevelChanged(action)
        }
        mFilterViewModel.getFilterDescLiveData().observe(this) { resId ->
            onDescriptionChanged(resId)
        }
        mFilterViewModel.getSyncErrorLiveData().observe(this) { isDirty ->
            onDirtyChanged(isDirty)
        }
        mFilterViewModel.getPrivacyListLiveData().observe(this) { list ->
            updatePrivacyAdapter(privacyAndSafetyAdapter, list)
        }

        mFilterViewModel.getAppsAndSitesLiveData().observe(this) { list ->
            updateAppsAndSites(list)
        }
        mFilterViewModel.getCategoriesLiveData().observe(this) { list ->
            updateCategories(list)
        }
        mFilterViewModel.getCustomSitesLiveData().observe(this) { list ->
            updateCustomSites(list)
        }
        mFilterViewModel.getToggledLiveData().observe(this) { pair ->
            onFilterSettingChanged(privacyAndSafetyAdapter, pair)
        }
        val tabMap = ArrayList<BaseFilterAdapter>()
        tabMap.add(0, mAppsAndSitesAdapter)
        tabMap.add(1, mCategoriesAdapter)
        tabMap.add(2, mCategoriesAdapter)
        // The page order here must match configureTab: apps and sites, then categories, then
        // custom sites for any other position.
        val tabAdapter = object : FilterViewPagerAdapter() {
            override fun createPageAdapter(position: Int): RecyclerView.Adapter<RecyclerView.ViewHolder> = when (position) {
                0 -> mAppsAndSitesAdapter
                1 -> mCategoriesAdapter
                else -> mCustomSitesAdapter
            }
        }
        filterSettingBinding.filterViewPager.adapter = tabAdapter
        val mediator = TabLayoutMediator(
            filterSettingBinding.filterTabSwitch,
            filterSettingBinding.filterViewPager
        ) { tab, position ->
            configureTab(tab, position)
        }
        // The mediator only creates and labels tabs once attached.
        mediator.attach()
        setupLevelToggles()
        filterSettingBinding.fabFilterSearch.setOnClickListener { onFabClick(it) }
        // This keeps the title and the save button in step with the search and custom-site
        // fragments.
        supportFragmentManager.addOnBackStackChangedListener { onBackStackChanged() }
        // Shows the screen's tips from R.array.filter_tips in fragmentContainerView.
        UiHelper.showTipFragment(
            applicationContext,
            "tip_location_filter",
            resources.getStringArray(R.array.filter_tips),
            arrayOf("https://parentalhelp.example/pages/parental-controls?app=true"),
            arrayOf("246801"),
            filterSettingBinding.fragmentContainerView,
            this
        )
    }

    /**
     * With withConfirm true, an Instagram/Facebook clash shows showFbInstaAlert and returns
     * without saving; its OK button calls back here with false. The sync status is observed with
     * this activity as owner. LOADING shows the loading state, ERROR hides it and shows the error.
     * SUCCESS hides it and either finishes the setup flow or exits.
     */
    fun saveChanges(withConfirm: Boolean) {
        if (withConfirm) {
            if (mFilterViewModel.hasInstaFbClash()) {
                showFbInstaAlert()
                return
            }
        }
        lifecycleScope.launch(mDispatchers.ioDispatcher) {
            val observer = mFilterViewModel.syncFilters()
            observer.observe(this@FilterSettingsActivity) { f ->
                when (f.status) {
                    Status.LOADING -> {
                        setLoading(true)
                    }
                    Status.ERROR -> run {
                        hideLoadingAnimation {
                            showErrorMessage()
                            true
                        }
                    }
                    Status.SUCCESS -> {
                        hideLoadingAnimation {
                            if (mFilterViewModel.isSetupFlag()) {
                                finishSetupFlow()
                            } else {
                                exitWithoutSaving()
                            }
                            true
                        }
                    }

                    else -> { }
                }
            }
        }
    }

    /**
     * OK saves without repeating the clash check, so the alert cannot reappear for this save.
     * Cancel only dismisses.
     */
    fun showFbInstaAlert() {
        val accept = DialogInterface.OnClickListener { _, _ ->
            saveChanges(false)
        }
        val cancel = DialogInterface.OnClickListener { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        val title = getString(R.string.filter_fbInsta_alert_title)
        val message = getString(R.string.filter_fbInsta_alert_msg)
        AlertDialogHelper.showAlertWithListeners(
            this,
            title,
            message,
            R.string.ok,
            R.string.cancel,
            accept,
            cancel
        )
    }

    /**
     * Logs the build configuration and the profile-filter event, then starts the next screen. The
     * shown code does not finish this activity.
     */
    open fun finishSetupFlow() {
        CircleUtils.logBuildConfiguration()

        AppEventLogger.trackProfileFilterSet(applicationContext)

        launchNextActivity()
    }

    /**
     * The default is AddDevicesLandingActivity. Cached hardware switches it to
     * AssignDevicesActivity, and a non-null targetClass overrides both. For example, with hardware
     * and a target set, the target wins. The next screen always gets the add-profile flag as true.
     */
    fun launchNextActivity() {
        val next = Intent()
        var nextClass: Class<*> = AddDevicesLandingActivity::class.java
        if (CacheMediator.getInstance().hasHardware()) {
            nextClass = AssignDevicesActivity::class.java
        }
        if (targetClass != null) {
            nextClass = targetClass!!
        }
        next.setClass(this, nextClass)
        next.putExtra("com.telleria.circlehome.EXTRA_ADDPROFILE_FLAG", true)
        startActivity(next)
    }

    /**
     * Adds AddDevicesNavigator to the base class's components. customizeUX then hands this
     * activity to every component.
     */
    override fun initComponents() {
        super.initComponents()
        components.add(AddDevicesNavigator())
    }

    override fun customizeUX() {
        components.forEach { it.setActivity(this) }
    }

    /**
     * Inflates the screen and takes the level toggles from its nested binding. Both lateinit
     * bindings are set here and nowhere else.
     */
    override fun createContentView(): View {
        filterSettingBinding = FilterSettingsBinding.inflate(layoutInflater)
        filterLevelBinding = filterSettingBinding.filterLevelContainer
        return filterSettingBinding.root
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_filtersettings
    }

    /**
     * Handles every request code, both 1 and 28, the same way. A missing data intent or index
     * skips everything. For index i, the custom filter is removed, and the adapter is told that
     * row i was removed. Rows from i onward are rebound using the list size read after removal.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            val index = data?.getIntExtra("com.circlemdia.circlehome.EXTRA_INDEX", -1)
            index?.takeIf { it != -1 }?.also { i ->
                mFilterViewModel.removeCustomFilter(i)
                val size = mFilterViewModel.getCustomSitesLiveData().value?.size
                size?.also {
                    mCustomSitesAdapter.notifyItemRemoved(i)
                    mCustomSitesAdapter.notifyItemRangeChanged(i, size)
                }
            }
        }
    }

    /**
     * Yes saves with confirm. No asks the view model to clear the level to null.
     */
    fun showNoneConfirm() {
        val onSaveClick = DialogInterface.OnClickListener { _, _ ->
            saveChanges(true)
        }
        val onClearClick = DialogInterface.OnClickListener { _, _ ->
            mFilterViewModel.updateFilterLevel(null, true, false)
        }
        showConfirmDialog(
            R.string.areyousure,
            R.string.filter_none_alert_msg,
            R.string.yes,
            R.string.no,
            onSaveClick,
            onClearClick
        )
    }

    /**
     * The save button is hidden while the search fragment replaces the activity container, and
     * onBackStackChanged restores it. The shared tag lets hasBackStack and updateTitle detect the
     * fragment.
     */
    fun showSearchFragment() {
        filterSettingBinding.btnSaveFilter.visibility = View.GONE
        val fragment = WeakReference(FilterSearchFragment.createFragment()).get()
        fragment?.also {
                f -> supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.frag_fadein, R.anim.frag_fadeout, R.anim.frag_fadein,
                    R.anim.frag_fadeout
                )
                .replace(R.id.activitycontainer, f, SEARCH_TAG)
                .addToBackStack(SEARCH_TAG)
                .commit()
        }
    }

    /**
     * Works like showSearchFragment for the add-custom-site fragment. Since updateTitle only
     * checks SEARCH_TAG, this fragment gets the custom title.
     */
    fun showCustomSiteFragment() {
        filterSettingBinding.btnSaveFilter.visibility = View.GONE
        val fragment = WeakReference(AddCustomSiteFragment.create()).get()
        fragment?.also { f ->
                supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                        R.anim.frag_fadein, R.anim.frag_fadeout, R.anim.frag_fadein,
                        R.anim.frag_fadeout
                    )
                    .replace(
                        R.id.activitycontainer,
                        f,
                        ADD_CUSTOM_SITE_TAG
                    )
                    .addToBackStack(ADD_CUSTOM_SITE_TAG)
                    .commit()
        }
    }

}
