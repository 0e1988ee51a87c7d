/*
 * Shows a profile's browsing history as day groups in a RecyclerView with two tabs, filtered
 * (index 0) and visited (index 1), and loads further pages from the server when the user drags
 * past the bottom of the list. Requests go through CircleMediator.queryHistory. HistoryData parses
 * each response into a day-keyed map, which is then copied into a per-tab cache (filteredHistory
 * or visitedHistory) and either published to HistoryAdapter as is or narrowed by HistoryFilter
 * using the search text and the devices held in DeviceListViewModel. HistoryController turns
 * AsyncData events into view changes: an empty view, expanding the first day, scrolling to a new
 * page or an end-of-history toast, plus a sticky day header (the anchor) over the list. The shared
 * fields tabIndex and isOverscrolling decide which cache a response lands in and whether a bottom
 * overscroll may start another page load.
 */
package com.telleria.circlehome.history.ui

import app.analytics.AppEventLogger
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Filter
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telleria.circlehome.HistoryType
import com.telleria.circlehome.history.model.HistoryResponse
import com.telleria.circlehome.history.model.HistoryResponseJsonAdapter
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.logic.ResultCallback
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CircleProfile
import com.telleria.circlehome.net.CircleMediator
import com.telleria.circlehome.platformbuilder.view.PBDataCaptureFrag
import com.telleria.circlehome.ui.AccessibilityHelper
import com.telleria.circlehome.ui.CircleHomeApplication
import com.telleria.circlehome.ui.ConfirmActivity
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.HistoryHashMap
import com.google.android.material.tabs.TabLayout
import com.tornevan.circle.R
import com.tornevan.core.model.AsyncData
import com.tornevan.core.model.DataController
import com.tornevan.core.util.Validation
import com.squareup.moshi.Moshi
import app.binding.HistoryActivityBinding
import app.devices.DeviceListViewModel
import app.devices.DeviceListViewModelFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.report.LogSiteInfo
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashSet

open class HistoryActivity : ToolbarActivity() {

    /**
     * Selected tab, where 0 is the filtered tab and 1 the visited tab. It picks the cache,
     * last-day value and query field a load uses, and syncMoreHistory compares it with the tab a
     * page was requested for.
     */
    private var tabIndex = 0
    private var anchorContainer: LinearLayout? = null
    private var adapter: HistoryAdapter? = null
    private var filteredTab: TabLayout.Tab? = null
    private var visitedTab: TabLayout.Tab? = null
    private var historyEmpty: Boolean = false
    /**
     * Set when a bottom overscroll starts a page load and cleared on ACTION_UP in the list's touch
     * listener or at the end of the anchor click. While it is set, HistoryLayoutManager starts no
     * further load, so one drag triggers at most one request.
     */
    private var isOverscrolling: Boolean = false
    /**
     * Read in onCreate before super.onCreate and passed to ConfirmActivity as its color extra.
     */
    private var secondaryColor: Int = 0
    /**
     * A single Toast reused by showToast, so a new message replaces the shown text instead of
     * queuing another toast.
     */
    private var toast: Toast? = null

    private var historyData: HistoryData? = null
    private var controller: HistoryController? = null
    /**
     * Cache of the visited tab's history by day key, built with a reverse-order comparator.
     * copyDataTo fills it after each response, and it is read back when the tab is selected again
     * or the search text is cleared.
     */
    private val visitedHistory = HistoryHashMap<Long, List<LogSiteInfo>>(Collections.reverseOrder())
    /**
     * Same cache for the filtered tab (index 0), filled only by responses for that tab.
     */
    private val filteredHistory = HistoryHashMap<Long, List<LogSiteInfo>>(Collections.reverseOrder())
    private var historyFilter: HistoryFilter? = null
    /**
     * Day offset that loadMoreHistory sends for each tab. The value -1 makes it fall back to the
     * adapter's getMaxDayOffset.
     */
    private var visitedLastDay = -1
    private var filteredLastDay = -1
    private var searchQuery: String? = null
    private var pendingQuery: String? = null
    /**
     * Debounces search typing. Each text change clears this handler's pending callbacks before
     * posting a new filter run.
     */
    private val searchHandler = Handler()
    private lateinit var mTipsDescriptions: Array<String>
    private lateinit var mTipsUrls: Array<String>
    private lateinit var mTipsIds: Array<String>

    private lateinit var binding: HistoryActivityBinding
    /**
     * Holds the selected device ids. Its LiveData drives the device title text, and HistoryFilter
     * reads its value to keep only logs from those devices.
     */
    private val historyViewModel: DeviceListViewModel by viewModels {
        DeviceListViewModelFactory<DeviceListViewModel>(this)
    }

    /**
     * Recomputed on every read. A non-empty profile PID extra looks the profile up in
     * CacheMediator's cache, otherwise the app's editable profile is used, so callers get whatever
     * is current at that moment.
     */
    val currentProfile: CircleProfile
        get() {
            val profile: CircleProfile
            val pidExtra = intent.getStringExtra("com.telleria.circlehome.EXTRA_PROFILE_PID")
            if (pidExtra != null && pidExtra.isNotEmpty()) {
                profile = CacheMediator.getInstance().getCachedProfile(pidExtra)
            } else {
                profile = CircleProfile.getEditableInstance(applicationContext)
            }
            return profile
        }

    override fun getLayoutResId(): Int = R.layout.activity_history

    /**
     * recreate rebuilds the activity, which drops both caches and all search and tab state held in
     * fields.
     */
    fun reloadScreen() {
        recreate()
    }

    open fun getTabLayout(): TabLayout {
        return binding.tabHistorySwitch
    }

    override fun createContentView(): View {
        // binding is lateinit and assigned only here. onCreate reads it right after
        // super.onCreate, so that call must already have built the content view.
        binding = HistoryActivityBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initViews() {
        applyToolbarConfig(
            ToolbarActivity.ToolbarConfig()
                .setTitleRes(R.string.history)
        )

        val context = applicationContext

        backButton.setOnClickListener { onBackPressed() }

        actionIconView.setImageResource(R.drawable.ic_search)
        actionIconView.setVisibility(View.VISIBLE)
        // Opening search shows the search view, swaps the search icon for the cancel text and
        // forces the soft keyboard up, both through InputMethodManager and UiHelper.
        actionIconView.setOnClickListener {
            binding.historySearchView.requestFocus()
            binding.historySearchView.setVisibility(View.VISIBLE)
            actionIconView.setVisibility(View.GONE)
            doneView.setVisibility(View.VISIBLE)
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
            UiHelper.showKeyboard(context, binding.historySearchView)
        }

        doneView.setText(R.string.cancel)
        doneView.setOnClickListener {
            // Clearing the query with submit true makes onQueryTextChange run with empty text,
            // which republishes the tab's cached history and reruns the filter before the search
            // view is hidden.
            binding.historySearchView.setQuery("", true)
            binding.historySearchView.setVisibility(View.GONE)
            actionIconView.setVisibility(View.VISIBLE)
            doneView.setVisibility(View.GONE)
            UiHelper.hideKeyboard(context, binding.historySearchView)
        }

        val helpListener = View.OnClickListener {
            UiHelper.showHelpWithVideo(
                this@HistoryActivity,
                R.string.history_help_title,
                R.string.history_help_description,
                "https://vimeo.com/356031234/d073a11191"
            )
        }

        // Created but never attached to a view
        val captureListener = View.OnClickListener {
            val selectedLogs = adapter!!.selectedLogs
            if (selectedLogs.isEmpty()) {
                Toast.makeText(applicationContext, "No log entries selected", Toast.LENGTH_LONG).show()
            } else {
                val pbCaptureFrag = PBDataCaptureFrag(selectedLogs)
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.frag_fadein, R.anim.frag_fadeout, R.anim.frag_fadein, R.anim.frag_fadeout)
                    .replace(R.id.activitycontainer, pbCaptureFrag, "com.telleria.circlehome.platformbuilder.capturefrag")
                    .addToBackStack("com.telleria.circlehome.platformbuilder.capturefrag")
                    .commit()
            }
        }

        extraIconView.setVisibility(View.VISIBLE)
        extraIconView.setOnClickListener(helpListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled result is ignored, whatever its request code.
        if (resultCode == Activity.RESULT_CANCELED)
            return

        // Request codes 26 and 27 both forward the returned message to ConfirmActivity. A blank or
        // missing message is only logged, and ConfirmActivity still starts with it.
        if (requestCode == 26 || requestCode == 27) {
            val msg = data?.getStringExtra("com.telleria.circlehome.EXTRA_MESSAGE")
            if (msg == null || msg.trim { it <= ' ' }.isEmpty())
                AppLog.logWarning(TAG, "Missing message for confirmation dialog")

            val confirmIntent = Intent()
            confirmIntent.setClass(this, ConfirmActivity::class.java)
            confirmIntent.putExtra("com.telleria.circlehome.EXTRA_MESSAGE", msg)
            confirmIntent.putExtra("com.telleria.circlehome.EXTRA_COLOR", secondaryColor)
            startActivity(confirmIntent)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the color is available to anything super.onCreate
        // triggers.
        secondaryColor = resources.getColor(R.color.secondary)
        super.onCreate(savedInstanceState)

        val editableProfile = currentProfile

        val mRecyclerView =
                binding.historyrecyclerview
        // Starts with scrolling enabled. filterHistory and applySelectedDevices later replace this
        // layout manager with a new one.
        mRecyclerView.layoutManager = HistoryLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        adapter = HistoryAdapter(this, mRecyclerView, editableProfile)
        // Returns false so the RecyclerView still handles every event. Lifting the finger clears
        // isOverscrolling, so the next drag past the bottom can load another page.
        mRecyclerView.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                isOverscrolling = false
                AppLog.logDebug(TAG, "Released finger, set mIsOverscrolling to false")
            }
            false
        }
        // Set before the adapter is attached, because RecyclerView does not allow changing stable
        // ids once the adapter has registered observers.
        adapter!!.setHasStableIds(true)
        mRecyclerView.adapter = adapter
        HashSet<Any>()

        binding.historySearchView.setVisibility(View.GONE)
        binding.historySearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Empty text cancels any pending debounced run and republishes the current tab's
                // full cache if it holds data. It then filters with empty text, which keeps every
                // log unless devices are selected.
                if (newText.isEmpty()) {
                    searchHandler.removeCallbacksAndMessages(null)
                    // Restore cached data
                    if (tabIndex == 1) {
                        if (!visitedHistory.isEmpty()) {
                            historyData!!.publishData(visitedHistory, this@HistoryActivity)
                        }
                    } else {
                        if (!filteredHistory.isEmpty()) {
                            historyData!!.publishData(filteredHistory, this@HistoryActivity)
                        }
                    }

                    // Then Apply an empty filter
                    filterHistory(newText)
                } else {
                    // Each keystroke restarts a one-second timer. Typing "abc" quickly therefore
                    // runs one filter with "abc", about a second after the last key.
                    searchHandler.removeCallbacksAndMessages(null)
                    searchHandler.postDelayed({ filterHistory(newText) }, 1000)
                }
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Submitting filters immediately with the full query text.
                filterHistory(query)
                return false
            }
        })

        binding.selectedDeviceContainer.setOnClickListener {
            // Hides the toolbar and keyboard while the device picker fragment replaces the
            // activity container. The back stack entry lets Back return to the list.
            toolbar.setVisibility(View.GONE)
            UiHelper.hideKeyboard(applicationContext, binding.historySearchView)

            val fragment = WeakReference(HistorySelectDevicesFragment.newInstance()).get()

            // Add the fragment to the stack
            val transaction = supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            R.anim.frag_fadein,
                            R.anim.frag_fadeout,
                            R.anim.frag_fadein,
                            R.anim.frag_fadeout
                    )
            transaction
                    .replace(
                            R.id.activitycontainer,
                            fragment!!,
                            "com.telleria.circlehome.history.ui.devicepicker"
                    )
                    .addToBackStack("com.telleria.circlehome.history.ui.devicepicker")
                    .commit()
        }

        // Shows the all-devices title when nothing is selected yet, before the observer below
        // first delivers a value.
        val devices = historyViewModel.getDevices().value
        if (devices == null || devices.isEmpty()) {
            showProfileTitle(editableProfile.name)
        }

        historyViewModel.getDevices().observe(this) { devicesIds ->
            AppLog.logDebug(TAG, "Selected device UIDs: $devicesIds")
            // An empty selection reloads the current tab from its first page through refreshData
            // and restores the profile title. A non-empty selection refilters the cached data with
            // the current search text.
            if (devicesIds.isEmpty()) {
                refreshData()
                showProfileTitle(editableProfile.name)
            } else {
                val query = binding.historySearchView.query.toString()
                filterHistory(query)
                // More than one id shows a count through the n_devices format string. A single id
                // shows the name of the profile device whose uid, with colons removed, equals it,
                // so uid "AA:BB:CC" matches id "AABBCC". With no match, the text keeps its
                // previous value.
                if (devicesIds.size > 1) {
                    val selectedDevicesString = getString(R.string.n_devices)
                    binding.txtSelectedDevices.text = String.format(selectedDevicesString, devicesIds.size.toString())
                } else if (devicesIds.size == 1) {
                    for (device in editableProfile.deviceList) {
                        if (device.uid.replace(":", "") == devicesIds[0]) {
                            binding.txtSelectedDevices.text = device.displayName
                            return@observe
                        }
                    }
                } else {
                    showProfileTitle(editableProfile.name)
                }
            }
        }

        // Select the device id of interest if available.
        val deviceId = intent.getStringExtra("com.telleria.circlehome.EXTRA_DEVICEID")
        // Preselects a device passed in the intent, so the list opens already narrowed to it.
        if (deviceId != null && deviceId.isNotEmpty()) {
            historyViewModel.addDevice(deviceId)
        }

        // Tabs are added in this order, so position 0 is the filtered tab and position 1 the
        // visited tab, which matches how tabIndex is read everywhere else.
        this.filteredTab = binding.tabHistorySwitch.newTab().setText(getString(R.string.filtered))
        this.visitedTab = binding.tabHistorySwitch.newTab().setText(getString(R.string.visited))

        binding.tabHistorySwitch.addTab(filteredTab!!)
        binding.tabHistorySwitch.addTab(visitedTab!!)
        // Registered after both tabs are added, so only later selections reach it, such as the
        // tab.select() at the end of onCreate.
        binding.tabHistorySwitch.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                AppLog.logDebug(TAG, "onTabReselected tab:" + tab.text)
                // Reselecting only updates tabIndex. No data is reloaded.
                setTabIndex(tab.position)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tabIndex = tab.position
                // Blocks tab clicks and stops any list fling. HistoryController calls
                // setTouchEnabled2(true) on QUERY_SUCCESS and on error.
                setTouchEnabled2(false)
                AppLog.logDebug(TAG, "onTabSelected tab: " + tab.text + ", pos: " + tabIndex)

                val query = binding.historySearchView.query.toString()
                val cachedData = if (tabIndex == 0) filteredHistory else visitedHistory

                // An empty cache means this tab has not been loaded yet, so it is fetched.
                // Otherwise the cache is copied into HistoryData, so later pages merge onto this
                // tab's history, and it is shown whole or through the current query.
                if (cachedData.isEmpty()) {
                    refreshData()
                } else {
                    historyData!!.restoreCachedData(cachedData)
                    if (query.isEmpty()) {
                        historyData!!.publishData(cachedData, this@HistoryActivity)
                    } else {
                        filterHistory(query)
                    }
                    applySelectedDevices()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                AppLog.logDebug(TAG, "onTabUnselected tab: " + tab.text)
            }
        })

        // Action line for collapsing groups
        AccessibilityHelper.setDescriptionRes(binding.historyanchorcontainer, R.string.collapse)
        // The anchor starts hidden. updateAnchorView shows it once the list scrolls into an
        // expanded group.
        binding.historyanchorcontainer.setVisibility(View.GONE)
        // Tapping the anchor collapses the expanded group. isOverscrolling stays true during the
        // change, so any scroll caused by removing rows cannot start a page load.
        binding.historyanchorcontainer.setOnClickListener {
            isOverscrolling = true
            val n1 = adapter!!.expandedGroupKey
            if (n1 >= 0) {
                binding.historyanchorcontainer.setVisibility(View.GONE)
                val position = adapter!!.expandedPosition
                val keys = adapter!!.getGroupKeys()
                var map: List<LogSiteInfo>? = null
                // The expanded position is checked against the number of group keys before it is
                // used as an index.
                if (keys != null && !keys.isEmpty() && position <= keys.size - 1) {
                    val n2 = keys[position]
                    map = adapter!!.historyHashMap[n2]
                    AppLog.logDebug(TAG, "binding.historyanchorcontainer onClick position=$position thisGroupKey=$n2")
                }
                if (map != null) {
                    // Removes the group's child rows, which sit right after its header. A group at
                    // position 3 with 5 logs loses rows 4 to 8.
                    adapter!!.notifyItemRangeRemoved(position + 1, map.size)
                    adapter!!.expandedGroupKey = -1
                    val viewHolder =
                            binding.historyrecyclerview.findViewHolderForAdapterPosition(position)
                    // A header still bound on screen gets its icon and divider reset directly.
                    // Otherwise the position is marked changed, so the adapter rebinds it.
                    if (viewHolder != null) {
                        AppLog.logDebug(
                                TAG, "binding.historyanchorcontainer onClick group vh STILL visible")
                        val groupVH = viewHolder as HistoryAdapter.HeaderViewHolder
                        groupVH.toggleIcon.setImageResource(R.drawable.expand_more)
                        groupVH.dividerView.setAlpha(1f)
                    } else {
                        AppLog.logDebug(
                                TAG, "binding.historyanchorcontainer onClick group vh NOT visible")
                        adapter!!.notifyItemChanged(adapter!!.expandedPosition)
                    }
                    // Announces the anchor's day text together with the collapsed label for
                    // accessibility services.
                    announceExpandedState(binding.txtHistoryAnchor, false)
                }
            } else {
                // A negative expandedGroupKey while the anchor can be tapped is only logged, and
                // the anchor is hidden.
                AppLog.logWarning(
                        TAG,
                        "binding.historyanchorcontainer onClick Illegal state historyHashMapKey -1 and anchor view is visible"
                )
                binding.historyanchorcontainer.setVisibility(View.GONE)
            }
            isOverscrolling = false
        }
        // HistoryData and the controller must exist before the tab selection below, because the
        // tab listener and the result callbacks dereference historyData with !!.
        historyData = HistoryData(adapter!!)
        // The controller's empty view starts as this field's value. When that is null, the
        // controller inflates item_history_empty on first use.
        val emptyView = anchorContainer
        controller = HistoryController(
                this,
                mRecyclerView,
                adapter!!,
                binding.historylistcontainer,
                emptyView,
                filteredTab!!,
                binding.historyanchorcontainer,
                binding.txtHistoryAnchor
        )
        // Every scroll step repositions and relabels the sticky day header.
        mRecyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                controller!!.updateAnchorView()
            }
        })
        // The controller is attached before start, so data events from the first load reach it.
        historyData!!.setController(controller)
        historyData!!.start(this)

        // Selecting tab 1 runs onTabSelected. With both caches still empty, that calls
        // refreshData, so the first load is for the visited tab.
        tabIndex = 1
        val tab = binding.tabHistorySwitch.getTabAt(tabIndex)
        if (tab != null) {
            AppLog.logDebug(TAG, "onCreate tab.select()")
            tab.select()
        } else {
            AppLog.logDebug(TAG, "onCreate tab null")
        }
        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.CREATE_ACTIVITY_HISTORY, applicationContext)

        // Set up UI tips
        mTipsDescriptions = resources.getStringArray(R.array.history_tips)
        // Each array holds one entry, paired by index with the history_tips descriptions for the
        // tip fragment keyed "tip_location_history".
        mTipsUrls =
                arrayOf("https://stories.example/blogs/stories/effects-of-social-media-on-kids-self-image?app=true")
        mTipsIds = arrayOf("246803")

        UiHelper.showTipFragment(applicationContext, "tip_location_history", mTipsDescriptions, mTipsUrls, mTipsIds, binding.fragmentContainerView, this)
    }

    /**
     * Called by HistoryLayoutManager on a bottom overscroll. The day is the tab's last-day value,
     * or the adapter's max day offset when that value is -1. The time is the tab's query field
     * when Validation.a accepts it, otherwise the adapter's appendTimeString. For example, tab 1
     * with visitedLastDay at -1 and a max offset of 3 requests day 3.
     */
    protected fun loadMoreHistory() {
        AppLog.logDebug(TAG, "getMoreHistory")
        val lasDay = if (tabIndex == 1) visitedLastDay else filteredLastDay
        val newLastDay: Int

        val lastTime: String?

        if (lasDay == -1) {
            newLastDay = adapter!!.getMaxDayOffset()
        } else {
            newLastDay = lasDay
        }

        lastTime = if (tabIndex == 1) {
            if (Validation.a(searchQuery))
                searchQuery
            else
                adapter!!.appendTimeString
        } else {
            if (Validation.a(pendingQuery))
                pendingQuery
            else
                adapter!!.appendTimeString
        }

        // This string form is only logged. syncMoreHistory gets the nullable lastTime itself.
        val lastTimeString = lastTime.toString()

        val pos = adapter!!.expandedPosition

        AppLog.logVerbose(
                TAG, "lastDay: $newLastDay, lastTime: $lastTimeString mRVAdapter.getExpandedListPosition(): $pos" +
                "  mRVAdapter.getItemCount(): " + adapter!!.itemCount
        )

        // tabIndex 0 sends true. syncMoreHistory treats that as a filtered-tab request and uses it
        // to pick the cache for the response.
        val completeChain = tabIndex == 0
        syncMoreHistory(completeChain, newLastDay, lastTime)
    }

    /**
     * Closes the annotations fragment and clears the log selection.
     */
    fun saveAnnotations() {
        // Pop the annotations fragment
        supportFragmentManager.popBackStack()

        // Reset the adapter
        adapter!!.clearSelection()

        Toast.makeText(applicationContext, "Annotations saved", Toast.LENGTH_LONG).show()
    }

    /**
     * Loads the first page of the current tab: day 0, time "23:59" and 200 entries. It replaces
     * HistoryData's merged map. The search text is read before the request, so the filter applied
     * on success uses the text as it was at request time.
     */
    protected fun refreshData() {
        AppLog.logDebug(TAG, "refreshData")
        setTouchEnabled2(false)

        val query = binding.historySearchView.query.toString()

        val editableProfile = currentProfile
        // Paired with hideLoadingAnimation at the start of both callbacks, so the loading state
        // ends on success and on failure.
        setLoading(true)
        val handler = object : ResultCallback() {
            override fun onFailure(error: String) {
                AppLog.logDebug(TAG, "refreshData onFailure")
                hideLoadingAnimation(Handler.Callback { false })
                // The failure is wrapped in an Exception and passed to HistoryData's notifyError
                // with this activity.
                historyData!!.notifyError(this@HistoryActivity, Exception(error))
            }

            override fun onSuccess(result: String) {
                AppLog.logDebug(TAG, "refreshData onSuccess")
                hideLoadingAnimation(Handler.Callback { false })

                // Only JSONObject data is parsed, as a first page (isUpdate false), which clears
                // the merged map first. Any other data leaves the map as it was.
                if (data is JSONObject) {
                    historyData!!.parseResponse(false, data as JSONObject)
                }

                // The merged map is copied list by list into the cache of the tab selected when
                // the response arrives.
                val dataMap = if (tabIndex == 0) filteredHistory else visitedHistory
                historyData!!.copyDataTo(dataMap)

                // With no query, the whole cache is shown. Otherwise it is filtered with the text
                // captured before the request.
                if (query.isEmpty()) {
                    historyData!!.publishData(dataMap, this@HistoryActivity)
                } else {
                    filterHistory(query)
                }
                applySelectedDevices()

                // Passes today's day of year, from 1 to 366, to onTabReloaded.
                val c = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                onTabReloaded(c)

                val historyType =
                        if (tabIndex == 0) HistoryType.FILTERED else HistoryType.VISITED
                AppEventLogger.trackHistoryViewed(this@HistoryActivity, historyType)
            }
        }
        // The second argument is true for the filtered tab. Together with day 0 and "23:59", it
        // asks for the newest 200 entries of that tab.
        CircleMediator.queryHistory(
                this,
                tabIndex == 0,
                0,
                "23:59",
                200,
                handler,
                editableProfile
        )
    }

    fun getTabIndex(): Int {
        return tabIndex
    }

    fun setTabIndex(i: Int) {
        tabIndex = i
    }

    /**
     * Turns AsyncData events into view changes for the history list: the empty view, expanding the
     * first day, scrolling to a new page, the end-of-history toast and the sticky anchor.
     * refreshViews casts getData() to HistoryData, so the controller must be attached to a
     * HistoryData, as onCreate does.
     */
    private class HistoryController(
        private val mActivity: HistoryActivity,
        private val recycler: RecyclerView?,
        private val mRVAdapter: HistoryAdapter,
        private val historyListContainer: RelativeLayout?,
        private var emptyView: View?,
        private val mFilteredTab: TabLayout.Tab,
        private val anchorContainer: LinearLayout?,
        private val anchorText: TextView?
    ) : DataController() {
        private val tag: String

        init {
            this.tag = TAG + ".HistoryController"
        }

        /**
         * Inflates item_history_empty once and reuses it afterwards.
         */
        private fun addEmptyView() {
            val context = CircleHomeApplication.appContext
            if (emptyView == null) {
                val inflater = mActivity.layoutInflater
                emptyView = inflater.inflate(R.layout.item_history_empty, historyListContainer, false)
            }
            // Detaching first keeps the view from being added twice when this runs for consecutive
            // empty results.
            removeEmptyView()
            historyListContainer!!.addView(
                    emptyView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            )
            // The container is stored in the view's tag, so removeEmptyView can later detach the
            // view from the parent it was added to.
            emptyView!!.tag = historyListContainer
            val icon = emptyView!!.findViewById<ImageView>(R.id.imgHistoryEmpty)
            val description = emptyView!!.findViewById<TextView>(R.id.txtHistoryEmpty)
            // Icon and message follow whether the filtered tab is selected. The list is hidden
            // only when both the icon and the text view are found. Otherwise nothing changes apart
            // from a log line.
            if (icon != null && description != null) {
                val textResource: Int
                if (mFilteredTab.isSelected) {
                    icon.setImageResource(2131231145)
                    textResource = R.string.historyblockedempty_msg
                } else {
                    icon.setImageResource(2131231146)
                    textResource = R.string.historyallowedempty_msg
                }
                icon.contentDescription = context.getString(textResource)
                description.setText(textResource)
                recycler!!.setVisibility(View.GONE)
                return
            }
            AppLog.logDebug(TAG, "addHistoryEmptyView null EmptyView")
        }

        /**
         * Expands the group at adapter position 0 only if its view holder is bound and is a
         * header. In every other case it only logs, and no day is expanded.
         */
        private fun expandFirstDay() {
            AppLog.logDebug(TAG, "expandFirstDay")
            val vh_ = recycler!!.findViewHolderForAdapterPosition(0)
            if (vh_ != null) {
                if (vh_ is HistoryAdapter.HeaderViewHolder) {
                    vh_.toggleGroup(true)
                } else {
                    AppLog.logDebug(TAG, "expandFirstDay firstviewholder not instance of GroupVH")
                }
            } else {
                AppLog.logDebug(TAG, "expandFirstDay first viewholder NULL")
            }
        }

        /**
         * Walks the visible layout positions from first to last and returns the first group header
         * found, whether or not it is the expanded one. It returns null when only child rows are
         * visible. With positions 4 to 10 visible and headers at 6 and 9, it returns the header at
         * 6.
         */
        private fun findExpandedGroup(layoutManager: LinearLayoutManager?): HistoryAdapter.HeaderViewHolder? {
            // iterate over all ViewHolders by their LayoutPosition
            var position = layoutManager!!.findFirstVisibleItemPosition()
            val lastPosition = layoutManager.findLastVisibleItemPosition()
            while (position <= lastPosition) {
                val viewHolder = recycler!!.findViewHolderForLayoutPosition(position)
                if (viewHolder is HistoryAdapter.HeaderViewHolder) {
                    return viewHolder
                }
                position++
            }

            return null
        }

        /**
         * Also removes the empty view and hides the list. refreshViews makes the list visible
         * again right after, when there is data.
         */
        private fun hideAnchor() {
            removeEmptyView()
            recycler!!.setVisibility(View.GONE)
            anchorContainer!!.setVisibility(View.GONE)
        }

        // Check if the all listitems and throw away all empty
        private fun isHistoryEmpty(historyHashMap: MutableMap<Long, List<LogSiteInfo>>?): Boolean {
            // Stops at the first non-empty day list and returns false. Empty lists are removed
            // only until that point. For values [[], [a], []] in iteration order, the first entry
            // is removed, false is returned and the last entry stays.
            if (historyHashMap == null || historyHashMap.isEmpty()) {
                AppLog.logDebug(TAG, "isHistoryEmpty TRUE historyHashMap.isEmpty()")
                return true
            }

            val it = historyHashMap.values.iterator()
            while (it.hasNext()) {
                val siteList = it.next()
                if (!siteList.isEmpty()) {
                    AppLog.logDebug(TAG, "isHistoryEmpty FALSE !siteList.isEmpty()")
                    return false
                } else {
                    it.remove()
                }
            }

            AppLog.logDebug(TAG, "isHistoryEmpty TRUE all sitelists are empty")
            return true
        }

        /**
         * update false (QUERY_SUCCESS, RESET) redraws a first page, and update true (UPDATE)
         * handles a further page. Emptiness is judged on HistoryData's merged map, not on the
         * filtered map in the adapter, so the empty view appears only when no day has logs before
         * filtering.
         */
        private fun refreshViews(update: Boolean) {
            val data = getData() as HistoryData
            val dataMap = data.getMap()           // All history, regardless of query results
            val queryResults = data.getResponseMap()
            AppLog.logDebug(TAG, "refreshViews update: $update")
            if (!update) {
                val empty = isHistoryEmpty(dataMap)
                if (empty) {
                    addEmptyView()
                    mRVAdapter.notifyDataSetChanged()
                } else {
                    // hideAnchor hides the list together with the anchor and empty view. The next
                    // line shows the list again, so the net effect is removing the empty view and
                    // hiding the anchor.
                    hideAnchor()
                    recycler!!.setVisibility(View.VISIBLE)
                    // expandFirstDay needs a bound view holder at position 0, which exists only
                    // after the now-visible list has been laid out. The 160 ms delay lets that
                    // happen before it runs, and then all rows are rebound.
                    recycler.postDelayed({
                        expandFirstDay()
                        mRVAdapter.notifyDataSetChanged()
                    }, 160)
                }

                updateAnchorView()
            } else if (queryResults != null && !queryResults.isEmpty()) {
                // A page with entries rebinds the list and scrolls toward the newly added rows.
                mRVAdapter.notifyDataSetChanged()

                AppLog.logDebug(TAG, "NOT showing toast, scrolling to new data")
                AppLog.logDebug(TAG, "lastResult: $queryResults")
                scrollToNewData()
            } else {
                // A page with no entries means nothing older is available, so only the
                // end-of-history toast is shown.
                mActivity.showToast(R.string.toast_reachedendofhistory)
                AppLog.logDebug(TAG, "showing toast reached end of history")
            }
        }

        private fun removeEmptyView() {
            if (emptyView == null) {
                AppLog.logWarning(TAG, "Tried to remove null history empty layout")
                return
            }

            if (historyListContainer == null) {
                AppLog.logWarning(
                        TAG,
                        "No valid view available to remove historyemptyview"
                )
            } else {
                AppLog.logDebug(
                        TAG,
                        "Removing historyEmptyView from historylistcontainer"
                )
                // Removes the view both from the container and from the parent stored in its tag
                // by addEmptyView.
                historyListContainer.removeView(emptyView)
                val vg = emptyView!!.tag as ViewGroup?
                AppLog.logDebug(TAG, "Removing historyEmptyView from parent")
                vg?.removeView(emptyView)
            }
        }

        private fun scrollToNewData() {
            val layoutManager = recycler!!.layoutManager as LinearLayoutManager?
            val newDataPosition = layoutManager!!.findLastVisibleItemPosition() + 1
            // Smooth-scrolls to the row just below the last visible one, so the first appended
            // rows come into view. If row 12 is the last visible row, the list scrolls to row 13.
            recycler.smoothScrollToPosition(newDataPosition)

            AppLog.logVerbose(
                    TAG,
                    "scrollToNewData() lastVisibleItemPosition: $newDataPosition +  newDataPosition: $newDataPosition"
            )
        }

        /**
         * QUERY_SUCCESS redraws a first page and unblocks the tabs. UPDATE handles a further page.
         * RESET redraws and then hides the anchor, the list and the empty view. Any other event is
         * ignored.
         */
        override fun onDataEvent(event: AsyncData.DataEvent) {
            AppLog.logDebug(tag, "onDataEvent $event")
            when (event) {
                AsyncData.DataEvent.QUERY_SUCCESS -> {
                    this.refreshViews(false)
                    mActivity.setTouchEnabled2(true)
                }
                AsyncData.DataEvent.UPDATE -> this@HistoryController.refreshViews(true)
                AsyncData.DataEvent.RESET -> {
                    this.refreshViews(false)
                    this@HistoryController.hideAnchor()
                }
                else -> {
                }
            }
        }

        /**
         * Logs the error, shows the sync-failure toast, unblocks the tabs and hides the list and
         * anchor.
         */
        override fun onError(e: Exception) {
            AppLog.logErrorWithThrowable(tag, "onError", e)
            this.mActivity.showToast(R.string.toast_failedtosyncmorehistory)
            this.mActivity.setTouchEnabled2(true)
            hideAnchor()
        }

        /**
         * Keeps a sticky day header over the list. If the first visible row is a child row of the
         * expanded group, the anchor shows that group's day, pushed up as the next header reaches
         * it. If the first row is a header, the anchor shows only when that header is the expanded
         * group. A hidden list always hides the anchor.
         */
        fun updateAnchorView() {
            val position: Int
            if (recycler != null && recycler.getVisibility() == View.VISIBLE) {
                val layoutManager = recycler.layoutManager as LinearLayoutManager?
                // first visible layout position
                position = layoutManager!!.findFirstVisibleItemPosition()
                // find ViewHolder for this position
                val firstVisibleViewHolder = recycler.findViewHolderForLayoutPosition(position)
                if (firstVisibleViewHolder is HistoryAdapter.ChildViewHolder) {
                    AppLog.logVerbose(TAG, "updateAnchorView 2")
                    val historyHashMapKey = mRVAdapter.expandedGroupKey
                    // No group is expanded (-1), so a child row cannot belong to one. The anchor
                    // is hidden and its y offset reset.
                    if (historyHashMapKey == -1L) {
                        AppLog.logVerbose(TAG, "updateAnchorView 2.2")
                        anchorContainer!!.setVisibility(View.GONE)
                        anchorContainer!!.y = 0f
                        return
                    }
                    AppLog.logVerbose(TAG, "updateAnchorView 2.1")

                    val expandedGroup = this.findExpandedGroup(layoutManager)

                    if (expandedGroup != null) {
                        val anchorBottom = anchorContainer!!.bottom.toFloat()
                        // The clamp keeps the offset at or below zero, so the anchor only ever
                        // moves up. With an anchor bottom of 48 and a header top of 30, the offset
                        // is -18. With a header top of 100, it is 0.
                        anchorContainer!!.translationY =
                                UiHelper.clamp(
                                        expandedGroup.itemView.top - anchorBottom,
                                        -Float.MAX_VALUE,
                                        0f
                                )
                    }
                    val longTimeStamp = historyHashMapKey
                    // The label comes from the expanded group's key, read as a time in
                    // milliseconds and formatted as a day header.
                    val timeStampString = UiHelper.getDayHeaderFromTimeMs(this.mActivity, longTimeStamp)
                    anchorText!!.text = timeStampString
                    anchorContainer!!.visibility = View.VISIBLE
                    anchorContainer!!.invalidate()

                } else if (firstVisibleViewHolder is HistoryAdapter.HeaderViewHolder) {
                    AppLog.logVerbose(TAG, "updateAnchorView 3")
                    val keys = mRVAdapter.getGroupKeys()
                    val adapterPosition = firstVisibleViewHolder.adapterPosition
                    // A negative adapter position, such as for a row being removed, hides the
                    // anchor instead of indexing the keys with it.
                    if (adapterPosition < 0) {
                        anchorContainer!!.setVisibility(View.GONE)
                        return
                    }
                    // The header's adapter position is used as the index into the group keys to
                    // find which day it shows.
                    val firstItemKey = keys[adapterPosition]
                    if (firstItemKey == mRVAdapter.expandedGroupKey) {
                        AppLog.logVerbose(TAG, "updateAnchorView 3.1")
                        AppLog.logDebug(TAG, "first visible VH is the expanded group VH")
                        val longTimeStamp = mRVAdapter.expandedGroupKey
                        val timeStampString = UiHelper.getDayHeaderFromTimeMs(this.mActivity, longTimeStamp)
                        anchorText!!.text = timeStampString
                        anchorContainer!!.visibility = View.VISIBLE
                        anchorContainer!!.invalidate()
                    } else {
                        AppLog.logVerbose(TAG, "updateAnchorView 3.2")
                        anchorContainer!!.setVisibility(View.GONE)
                        anchorContainer!!.y = 0f
                    }

                } else {
                    AppLog.logVerbose(TAG, "updateAnchorView 4")
                    AppLog.logDebug(
                            TAG,
                            "error first visible viewholder is null"
                    )
                }
            } else {
                AppLog.logVerbose(TAG, "updateAnchorView 1")
                anchorContainer!!.visibility = View.GONE
            }
        }
    }

    /**
     * Holds the merged day map for the shown tab, plus the latest page on its own in responseMap.
     * Every parse hands the merged map to the adapter. The activity's per-tab caches receive
     * copies of it through copyDataTo.
     */
    private class HistoryData(private val mRVAdapter: HistoryAdapter) : AsyncData() {
        private val tag: String
        private var map: HistoryHashMap<Long, List<LogSiteInfo>>? = HistoryHashMap(Collections.reverseOrder())
        /**
         * Only the entries from the most recent response. refreshViews checks it to choose between
         * scrolling to new rows and the end-of-history toast.
         */
        private var responseMap: Map<Long, List<LogSiteInfo>>? = null

        init {
            tag = TAG + ".HistoryData"
        }

        override fun invalidateData() {
            AppLog.logDebug(tag, "invalidateData")
            map!!.clear()
        }

        /**
         * Reads only the first JSON object and, within it, the first report. The object is parsed
         * with Moshi and HistoryResponseJsonAdapter, and buildHistoryMap turns that report into
         * day-keyed log lists.
         */
        override fun parseResponse(isUpdate: Boolean, vararg response: JSONObject) {
            super.parseResponse(isUpdate, *response)
            // With no JSON objects, both maps become null, and the adapter then receives null.
            if (response.size <= 0) {
                AppLog.logWarning(TAG, "parseJson invalid response")
                map = null
                responseMap = null
            } else {
                // Moshi
                val jsonString = response[0].toString()
                val adapter = HistoryResponseJsonAdapter()
                val moshi = Moshi.Builder().add(adapter).build()
                val jsonSerializer = moshi.adapter(HistoryResponse::class.java)
                val historyResponse = jsonSerializer.fromJson(jsonString)!!
                responseMap = historyResponse.reports[0].buildHistoryMap()
                // A first page replaces the map. A later page is merged with putAll, which appends
                // to a day key present in both, so it keeps its earlier logs followed by the newer
                // page's. Example: day 5 with 10 logs, then a page with 3 logs for day 5, leaves 13.
                if (!isUpdate) map!!.clear()
                map!!.putAll(responseMap!!)
            }

            // The adapter gets the merged map, not just the latest page, so earlier days stay on
            // screen after a page is merged.
            mRVAdapter.setHistory(map)
        }

        override fun resetData() {
            AppLog.logDebug(tag, "resetData")
            map!!.clear()
        }

        /**
         * Copies the map entries into the given history map
         */
        fun copyDataTo(copyTo: HistoryHashMap<Long, List<LogSiteInfo>>) {
            // Each list is copied into a new ArrayList, so the cache and HistoryData do not share
            // list objects. Keys already in copyTo are overwritten, and keys only in copyTo are
            // kept.
            for ((key, value) in map!!) {
                // Copy values
                val sites = ArrayList(value)
                copyTo[key] = sites
            }
        }

        fun getMap(): HistoryHashMap<Long, List<LogSiteInfo>>? {
            return map
        }

        fun getResponseMap(): Map<Long, List<LogSiteInfo>>? {
            return responseMap
        }

        /**
         * Shows the given map in the adapter without changing HistoryData's own merged map, then
         * calls notifySuccess with the activity.
         */
        fun publishData(data: HistoryHashMap<Long, List<LogSiteInfo>>, activity: HistoryActivity) {
            mRVAdapter.setHistory(data)
            notifySuccess(activity)
        }

        /**
         * Replaces the merged map with copies of a tab's cache, so a page fetched next with
         * parseResponse(true) merges onto the history of the tab now shown.
         */
        fun restoreCachedData(cachedData: HistoryHashMap<Long, List<LogSiteInfo>>) {
            map!!.clear()

            for ((key, value) in cachedData) {
                val sites = ArrayList(value)
                map!![key] = sites
            }
        }
    }

    protected fun getAdapter(): HistoryAdapter? {
        return adapter
    }

    protected fun getHistoryEmpty(): Boolean {
        return historyEmpty
    }

    protected fun isOverscrollingNow(): Boolean {
        return isOverscrolling
    }

    protected fun setOverscrolling(isOverscrolling: Boolean) {
        this.isOverscrolling = isOverscrolling
    }

    /**
     * Reuses one Toast and only swaps its text, so several quick calls show the latest message
     * instead of a queue.
     */
    protected fun showToast(resid: Int) {
        AppLog.logDebug(TAG, "showToast")
        if (toast == null) {
            toast = Toast.makeText(applicationContext, "", Toast.LENGTH_SHORT)
        }
        toast!!.setText(resid)
        toast!!.show()
    }

    private fun syncMoreHistory(
        isBlocked: Boolean, day: Int, time: String?
    ): Job {
        // Runs on the main dispatcher in lifecycleScope, so setLoading and the request start on
        // the main thread, and the job belongs to the activity's lifecycle.
        return lifecycleScope.launch(Dispatchers.Main) {
            setLoading(true)
            val handler = object : ResultCallback() {
                override fun onFailure(error: String) {
                    hideLoadingAnimation(Handler.Callback { false })
                    historyData!!.notifyError(this@HistoryActivity, Exception(error))
                }

                override fun onSuccess(result: String) {
                    hideLoadingAnimation(Handler.Callback { false })
                    // A page for a tab that is no longer selected is dropped.
                    if ((tabIndex == 0) != isBlocked) return
                    // Parsed as a further page (isUpdate true), so it merges onto the current map,
                    // while responseMap holds only this page.
                    if (data is JSONObject) {
                        historyData!!.parseResponse(true, data as JSONObject)
                    }
                    // The page lands in the cache of the tab it was requested for, which the tab
                    // check above has confirmed is still the shown tab.
                    historyData!!.copyDataTo(if (isBlocked) filteredHistory else visitedHistory)
                    // The controller shows the new page, or says the end of history was reached;
                    // the chosen devices are then applied to it as after a first page.
                    historyData!!.notifyUpdate(this@HistoryActivity)
                    val query = binding.historySearchView.query.toString()
                    if (query.isNotEmpty()) {
                        filterHistory(query)
                    }
                    applySelectedDevices()
                }
            }
            // Sends the day offset and time chosen by loadMoreHistory, a page size of 200 and the
            // profile as it reads at this moment.
            CircleMediator.queryHistory(
                    this@HistoryActivity,
                    isBlocked,
                    day,
                    time,
                    200,
                    handler,
                    currentProfile
            )
        }
    }

    /**
     * Acts only when a selection exists. It turns off vertical scrolling and passes the same list
     * back to setDevices. Scrolling is turned back on only by HistoryFilter.publishResults.
     */
    private fun applySelectedDevices() {
        val devices = historyViewModel.getDevices().value
        if (devices != null && !devices.isEmpty()) {
            setLayoutReversed(false)
            historyViewModel.setDevices(devices)
        }
    }

    /**
     * Each call builds a new HistoryFilter, which reads tabIndex when constructed, so it filters
     * the cache of the tab shown at call time. Vertical scrolling stays off until its results are
     * published.
     */
    private fun filterHistory(query: String) {
        setLayoutReversed(false)
        historyFilter = HistoryFilter()
        historyFilter!!.filter(query)
    }

    /**
     * Installs a fresh HistoryLayoutManager, always with reverseLayout false. The argument only
     * becomes its scroll-enabled flag, so false freezes vertical scrolling and true allows it.
     */
    private fun setLayoutReversed(reversed: Boolean) {
        val layoutManager = HistoryLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        layoutManager.setScrollEnabled(reversed)

        binding.historyrecyclerview.layoutManager = layoutManager
    }

    private fun showProfileTitle(profileName: String) {
        val profileString = getString(R.string.all_profile_devices)
        binding.txtSelectedDevices.text = String.format(profileString, profileName)
    }

    /**
     * Modified setFilterTouch for activity
     *
     * @param enabled - boolean to set onTouchListener
     */
    private fun setTouchEnabled2(enabled: Boolean) {
        // Treats the TabLayout's first child as the tab strip. It toggles the strip's enabled
        // state and each tab view's clickability, and disabling also stops any list fling in
        // progress.
        AppLog.logDebug(TAG, "setTouchForActivity $enabled")
        val tabBar: HorizontalScrollView? = binding.tabHistorySwitch
        val tabStrip = tabBar!!.getChildAt(0) as LinearLayout
        tabStrip.isEnabled = enabled

        for (i in 0 until tabStrip.childCount) {
            tabStrip.getChildAt(i)?.isClickable = enabled
        }
        if (!enabled) {
            binding.historyrecyclerview.stopScroll()
        }
    }

    /**
     * True while the list is GONE or INVISIBLE, for example while the empty view is shown.
     * HistoryLayoutManager starts no page load then.
     */
    private fun isListHidden(): Boolean {
        return binding.historyrecyclerview.getVisibility() != View.VISIBLE
    }

    /**
     * Does nothing here. refreshData calls it after each successful first-page load, passing the
     * current day of year.
     */
    protected fun onTabReloaded(day: Int) {}

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread. The source cache is fixed from tabIndex when the filter is constructed.
     */
    private inner class HistoryFilter : Filter() {
        private var sourceMap: HistoryHashMap<Long, List<LogSiteInfo>>? = null

        init {
            when (tabIndex) {
                0 -> sourceMap = filteredHistory
                1 -> sourceMap = visitedHistory
            }
        }

        /**
         * Builds a new map that keeps every day key of the source. With devices selected, a log
         * must come from one of them and either match the text or the text must be empty. With
         * none selected, the domain, category or parent category name must contain the text. Since
         * contains("") is true, empty text keeps every log through the domain check.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val results = FilterResults()
            val searchQuery = constraint.toString().toLowerCase()
            val logMap = HistoryHashMap<Long, List<LogSiteInfo>>(Collections.reverseOrder())

            // Apply filter for selected devices
            val devices = historyViewModel.getDevices().value
            for ((groupId, logs) in sourceMap!!) {
                val groupLogs = ArrayList<LogSiteInfo>()

                for (log in logs) {
                    AppLog.logDebug(TAG, "LogSiteInfo: $log")

                    // Match the initial query for domain, category fields
                    val matchesDomain = log.domain.toLowerCase().contains(searchQuery)
                    // A missing category or category name counts as no match rather than failing.
                    val matchesCategory = log.category?.name?.toLowerCase()?.contains(searchQuery) == true
                    val matchesParentCategory = log.parentCategory != null &&
                            log.parentCategory?.name?.toLowerCase()?.contains(searchQuery) == true

                    if (devices != null && !devices.isEmpty()) {
                        val matchesDevice = devices.contains(log.uid)
                        if (matchesDevice && (matchesDomain
                                        || matchesCategory
                                        || matchesParentCategory
                                        || searchQuery.isEmpty())
                        ) {
                            groupLogs.add(log)
                        }
                    } else {
                        if (matchesDomain || matchesCategory || matchesParentCategory) {
                            groupLogs.add(log)
                        }
                    }
                }

                // The day key is kept even when no log matched, so the published map can hold
                // empty lists.
                logMap[groupId] = groupLogs
            }

            results.values = logMap
            return results
        }

        /**
         * Shows the filtered map through publishData. HistoryData's merged map is left unfiltered,
         * so later pages still merge onto the full history. It then re-enables vertical scrolling.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            @Suppress("UNCHECKED_CAST") val logs = results.values as HistoryHashMap<Long, List<LogSiteInfo>>
            historyData!!.publishData(logs, this@HistoryActivity)
            setLayoutReversed(true)
        }
    }

    /**
     * A vertical LinearLayoutManager that can freeze vertical scrolling and that starts a page
     * load when a drag pushes past the end of the list.
     */
    inner class HistoryLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

        private var scrollEnabled = true

        override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
            val scrollRange = super.scrollVerticallyBy(dy, recycler, state)
            // super returns how far the list actually moved. target is the part of dy left
            // unconsumed, minus a 4 px margin. With dy 30 and 20 consumed, target is 6 and a page
            // loads. With 26 consumed it is 0, and an upward drag gives a negative value, so
            // neither loads.
            val target = dy - 4 - scrollRange

            AppLog.logVerbose(TAG, "dy: $dy scrollrange: $scrollRange")

            // No load starts while an earlier overscroll in the same drag already started one, or
            // while the list is hidden.
            if (isOverscrollingNow() || isListHidden()) {
                AppLog.logVerbose(
                        TAG,
                        "Already overscrolling, not resetting down coords, mIsOverScrolling=" + isOverscrollingNow() +
                                ", mHistoryEmpty=" + getHistoryEmpty()
                )
            } else {
                if (target > 0) {
                    AppLog.logVerbose(TAG, "bottom overscroll, getting more history")
                    setOverscrolling(true)
                    loadMoreHistory()
                } else {
                    AppLog.logVerbose(TAG, "top overscroll, not getting more history")
                }
            }

            return scrollRange
        }

        fun setScrollEnabled(isEnabled: Boolean) {
            this.scrollEnabled = isEnabled
        }

        /**
         * RecyclerView checks this before scrolling, so a disabled manager also never reaches
         * scrollVerticallyBy and cannot start an overscroll load.
         */
        override fun canScrollVertically(): Boolean {
            return scrollEnabled && super.canScrollVertically()
        }
    }

    companion object {
        private val TAG = HistoryActivity::class.java.canonicalName

        init {
            ArrayList<Any>()
            ArrayList<Any>()
        }

        /**
         * Announces the view's current text followed by the localized expanded or collapsed word,
         * separated by a space.
         */
        fun announceExpandedState(view: TextView?, isExpanded: Boolean) {
            val strResId = if (isExpanded) R.string.access_expanded else R.string.access_collapsed
            val label = view!!.context?.getString(strResId) ?: " "
            val event = view.text.toString() + " " + label
            view.announceForAccessibility(event)
        }
    }
}
