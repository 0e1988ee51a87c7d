/*
 * Hosts the main signed-in screen: a drawer and header around one container that shows a numbered
 * section built by SectionFragment.createSectionFragment. Every section change goes through
 * switchFragment, which records the id on fragmentStack, refreshes the header icon, replaces the
 * fragment and closes the drawer. onBackPressed walks that stack back down and sends the user to
 * the device home screen once section 1 is on top. onCreate wires the click handlers, starts
 * integrations, analytics and sync, and opens section 1. onResume repeats the crash and PIN-tour
 * checks and then acts on the action of the current intent, which onNewIntent replaces.
 */
package com.telleria.circlehome.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.GravityCompat
import app.binding.HomeBinding
import app.control.QueueTaskRunner
import app.storage.SecureStore
import com.telleria.circlehome.focustime.repositories.FocusTimeRepository
import com.telleria.circlehome.hw.ui.HWOfflineActivity
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.logic.AppIntegrations
import com.telleria.circlehome.logic.LicenseHelper
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.repositories.ProfileRepository
import com.telleria.circlehome.ui.devices.DevicesFragment
import com.telleria.circlehome.ui.location.MapsActivity
import com.telleria.circlehome.utils.CircleUtils
import com.telleria.circlehome.utils.CrashlyticsHelper
import logging.Logger as L
import com.telleria.circlehome.utils.FeatureHelper
import com.telleria.circlehome.utils.SelfManageUtils
import com.tornevan.circle.R
import drawer.ExtraDrawerItem
import io.intercom.android.sdk.Intercom
import lockcode.LockCodePrefs
import sync.AppSync
import java.util.Stack

/**
 * Handles the viewing of data and programs related to a user.
 */
class HomeActivity : BaseSetupActivity(), ActionListener {

    /**
     * Set in onCreate from the inflated layout; every view access below goes through it, so
     * touching it before onCreate throws because the property is lateinit.
     */
    private lateinit var binding: HomeBinding
    /**
     * Section ids for back navigation. A revisited id is moved to the top, so revisiting
     * a section never adds a second entry.
     */
    private val fragmentStack = Stack<Int>()

    /**
     * Set only by switchFragment; showCurrentFragment and animateTitle dereference it with !!, so
     * they may only run after a non-null fragment has been stored here.
     */
    private var currentFragment: SectionFragment? = null

    /**
     * The id of the section currently shown.
     */
    var currentFragmentId: Int? = null
        /**
         * Readers outside this class see the id last passed to switchFragment, which is the only
         * writer.
         */
        private set

    /**
     * Gates the hamburger and devices-icon clicks; onCreate sets it to true and nothing else in
     * this class changes it.
     */
    private var menuOptionsEnabled: Boolean = false
    /** Cleared whenever the home screen resumes. */
    private var isInBackground: Boolean = false
    /**
     * Created in onCreate and recreated on demand by getOverlayController; onBackPressed reads it
     * with a safe call, so a null value just skips overlay handling.
     */
    private var overlayController : QueueTaskRunner? = null

    /**
     * Gets the [QueueTaskRunner] and instantiates a new one if we do not yet have a valid one.
     */
    fun getOverlayController(): QueueTaskRunner {
        if (null == overlayController) {
            overlayController = QueueTaskRunner()
        }
        return overlayController!!
    }

    /**
     * Order matters here: the binding must exist before any listener or view call, and
     * navigateToSection(1) comes after setup so section 1 becomes the first and bottom entry of
     * fragmentStack.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        L.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        binding = HomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        currentFragment = null

        // A new QueueTaskRunner object replaces whatever the field held, so each created activity
        // starts with its own runner.
        overlayController = QueueTaskRunner()
        menuOptionsEnabled = true

        bindClickListeners()
        binding.imgDevices.setOnClickListener(::onDevicesImageClick)
        binding.imgNavDrawerIcon.setOnClickListener(::onHamburgerClick)
        binding.imgBack.setOnClickListener(::onBackClick)

        CircleUtils.isListeningForPush(applicationContext)

        // Log an event for onboarding complete.
        if (!CircleUtils.isOnboardingComplete(applicationContext)) {
            // Logged only while isOnboardingComplete returns false; the onboardingComplete value
            // is written right after, whatever the check returned.
            AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.PARENT_ONBOARDING_COMPLETE, applicationContext)
        }
        CircleMediaDatabase.get(applicationContext).storeValue("onboardingComplete", "true")

        // clear temp hardware flow
        CircleUtils.setIsHardwareFlow(applicationContext, false)

        registerEventHandlers()
        CrashlyticsHelper.setUserDetails(applicationContext)
        // checkPreviousCrash is also called from showCurrentFragment and onResume; its 6-hour
        // window is what limits how often the crash prompt opens.
        checkPreviousCrash()

        // default section
        navigateToSection(1)

        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.APP_LOAD, this)
        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.HOME_SCREEN_VIEWED, applicationContext)

        SubscriptionManager.checkForPaidSub(applicationContext)

        AppSync.start(applicationContext, false)
        FocusTimeRepository.getAllFocusTimes(applicationContext)
    }

    /**
     * Rows map to handlers by what the handlers do: the terms-of-use row runs onSettingsClick,
     * which shows the license screen, and the privacy-policy row runs onMenuItemClick, which opens
     * the privacy policy.
     */
    private fun bindClickListeners() {
        binding.trHome.setOnClickListener(::onSection1Clicked)
        binding.trAddProfile.setOnClickListener(::onAddProfileTap)
        binding.trDevices.setOnClickListener(::onSection2Clicked)
        binding.trParentResources.setOnClickListener(::openBlogStories)
        binding.trManage.setOnClickListener(::onSection3Clicked)
        AccessibilityHelper.setDescription(binding.trManage, getString(R.string.access_opensettings))
        binding.trHelp.setOnClickListener(::openHelpSite)
        binding.trTermsOfUse.setOnClickListener(::onSettingsClick)
        binding.trPrivacyPolicy.setOnClickListener(::onMenuItemClick)
    }

    /**
     * Section clicks pass ids 1, 2 and 3; animateTitle maps the same numbers to the title views.
     */
    private fun onSection1Clicked(view: View) {
        navigateToSection(1)
    }
    private fun onAddProfileTap(view: View) {
        onAddProfileClick()
    }
    private fun onSection2Clicked(view: View) {
        navigateToSection(2)
    }
    private fun openBlogStories(view: View) {
        CircleUtils.openUrl(this, "https://tornevan.com/blogs/stories?app=true")
    }
    private fun onSection3Clicked(view: View) {
        navigateToSection(3)
    }
    private fun openHelpSite(view: View) {
        CircleUtils.openUrl(this.applicationContext, "http://help.tornevan.com")
    }
    private fun onSettingsClick(view: View) {
        LicenseHelper.showLicense(this)
    }
    private fun onMenuItemClick(view: View) {
        CircleUtils.openPrivacyPolicy(this)
    }
    private fun onHamburgerClick(view: View) {
        if (!menuOptionsEnabled) {
            L.d(TAG, "imgHamburger onClick menu options disabled")
        } else{
            binding.drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * On the devices section updateDevicesIcon shows the help icon, so the same button opens the
     * devices help instead of navigating again.
     */
    private fun onDevicesImageClick(view: View) {
        if (!menuOptionsEnabled) {
            L.d(TAG, "binding.imgDevices onClick menu options disabled")
        } else if (this.currentFragment is DevicesFragment) {
            openUnbundledDevicesHelp()
        } else {
            navigateToSection(2)
        }
    }

    /**
     * Acts only when a crashOccurred value is stored; it then either just logs or opens
     * ConfirmCrashReportActivity and records the current time as the last report time.
     */
    private fun checkPreviousCrash() {
        val c = CircleMediaDatabase.get(applicationContext).getValue("crashOccurred")

        //Stored as time since epoch
        if (null != c) {
            val currentTime = System.currentTimeMillis()
            // With no stored report time the default 0 makes delta the whole epoch time, far above
            // the limit, so the prompt opens.
            val lastCrashReportTime = CircleMediaDatabase.get(applicationContext).getLong("lastCrashReportTime", 0L)
            val delta = currentTime - lastCrashReportTime
            // The limit is 6 * 60 * 60 * 1000 = 21,600,000 ms; a report made 1,000,000 ms ago
            // gives delta 1,000,000, which is below it, so only the logs run.
            if (delta < (6 * 60 * 60 * 1000)) {
                L.d(TAG, "Uncaught exception, prompting user before 6hr time limit")
                L.d(TAG, "delta=$delta")
            } else {
                L.d(TAG, "Crash occurred last time app was open")
                val intent = Intent()
                intent.setClass(applicationContext, ConfirmCrashReportActivity::class.java)
                //Store String version of epoch time
                CircleMediaDatabase.get(applicationContext).storeValue("lastCrashReportTime", currentTime.toString())
                L.d(TAG, "Started activity")
                startActivity(intent)
            }
        }
    }

    /**
     * Header views are updated before the transaction so they match the new section; commit
     * schedules the replacement rather than running it immediately.
     */
    private fun showCurrentFragment() {
        animateTitle()

        // replace the displayed section fragment
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.frag_fadein, R.anim.frag_fadeout)
            .replace(R.id.container_home, currentFragment!!)
            .commit()

        // Asks the framework to rebuild the options menu for the newly shown section.
        invalidateOptionsMenu()

        checkPreviousCrash()
    }

    private fun registerEventHandlers() {
        L.d(TAG, "registerEventHandlers")
        AppIntegrations.registerIntercomUser(applicationContext, application)
        AppIntegrations.initializeApptentive(application)
        AppIntegrations.clearSession(application)
    }

    override fun shouldDisableBgRefresh(): Boolean = true

    fun recreateProfilePhotosFragment() {
        L.d(TAG, "recreateProfilePhotosFragment")
        // Builds a new section-1 fragment even when section 1 is already showing, and moves id 1
        // to the top of fragmentStack.
        navigateToSection(1)
    }

    private fun updateDevicesIcon() {
        // Every component, including the drawer items added in initComponents, is given this
        // activity before the icon is chosen.
        for (i in components.indices) {
            components[i].setActivity(this)
        }

        val isDevicesFragment = this.currentFragment is DevicesFragment
        if (isDevicesFragment) {
            binding.imgDevices.setImageResource(R.drawable.ic_help)
            // Clear any color filter on the help icon
            binding.imgDevices.colorFilter = null
        } else {
            val cm = CacheMediator.getInstance()
            // Outside the devices section the icon reflects the cached device state: the paused
            // variant when any device is paused, otherwise the plain one.
            binding.imgDevices.setImageResource(if (cm.hasPausedDevice()) R.drawable.ic_devices_paused else R.drawable.ic_devices)
            AccessibilityHelper.setDescription(binding.imgDevices, getString(R.string.access_devices))
        }
    }

    /**
     * Creates a new SectionFragment of a given sectionNumber.
     * @param sectionNumber
     */
    private fun navigateToSection(sectionNumber: Int) {
        // A new fragment is always created, so returning to a section rebuilds it rather than
        // restoring the earlier instance.
        switchFragment(sectionNumber, SectionFragment.createSectionFragment(sectionNumber))
    }

    /**
     * Attempts to display Pin tutorial.
     * Will not display if the app launch count is not equal to 2.
     * @param context
     */
    private fun showPinTourIfNeeded(context: Context) {
        val cm = CircleMediaDatabase.get(context)
        // A missing count reads as "1", which never matches 2; a stored value that is not a number
        // makes toInt throw.
        val totalLaunches = cm.getValue("totalAppLaunches", "1")!!.toInt()
        val pinModalDisplayed = cm.getValue("pinModalDisplayed", "false")
        val lockEnabled = LockCodePrefs.LockCodeStore.isLockEnabled(context)
        // Example: count 2, pinModalDisplayed "false" and no lock code opens the tour; a count of
        // 3, or an enabled lock, shows nothing.
        if ((totalLaunches == 2) && (pinModalDisplayed == "false") && !lockEnabled) {
            val intent = Intent()
            intent.setClass(context, PinTourModalActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.fadein, 0)
        }
    }

    /**
     * Event handling when the Add Profile button is tapped.
     */
    private fun onAddProfileClick() {
        CircleUtils.setPostObAddProfileFlow(applicationContext)
        val intent = Intent()

        intent.setClass(this, AddProfileActivity::class.java)

        // Without a self-managed profile or hardware, ask for confirmation first
        if (!SelfManageUtils.hasSelfManagedProfile(applicationContext) && !CacheMediator.getInstance().hasHardware()) {
            intent.setClass(this, ConfirmAddProfileActivity::class.java)
            intent.putExtra("com.circlemediia.circlehome.EXTRA_SHOWSELFMANAGEOPTION", true)
        } else {
            intent.setClass(this, AddProfileActivity::class.java)
        }

        this.startActivity(intent)
    }

    /**
     * Opens the unbundled devices help modal from [HomeActivity].
     */
    private fun openUnbundledDevicesHelp() {
        val intent = Intent()
        intent.setClass(applicationContext, HelpActivity::class.java)
        // The help screen receives its header and body as string resource ids, not as text.
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPHEADERRESID", R.string.unbundleddevices_help_header)
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPBODYRESID", R.string.unbundleddevices_help_body)

        this.startActivity(intent)
    }

    private fun toggleHeaderViews(showBack: Boolean) {
        // Exactly one of the back arrow and the drawer icon is visible after each call.
        if (showBack) {
            binding.imgBack.visibility = View.VISIBLE
            binding.imgNavDrawerIcon.visibility = View.GONE
        } else {
            binding.imgBack.visibility = View.GONE
            binding.imgNavDrawerIcon.visibility = View.VISIBLE
        }
    }

    private fun setViewVisible(view: View, enabled: Boolean) {
        if (enabled) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Runs from onResume, so it sees the intent that onNewIntent last stored.
     */
    private fun handleIntentAction() {
        val i = intent
        L.d(TAG, "getIntent: " + CircleUtils.describeIntent(i))
        val action = i.action

        // if we got an Intent with actions set on it, determine how to handle it
        if (action != null) {
            when (action) {
                "com.telleria.circlehome.ACTION_SUBSCRIPTION_FLOW" -> {
                    L.d(TAG, "HomeActivity detected subscription redirect")
                    SubscriptionManager.startSubFlow(this.applicationContext, HomeActivity::class.java)
                }
                "com.telleria.circlehome.ACTION_NOTIFYDEVICEUPDATED" -> {
                    L.d(TAG, "HomeActivity detected device redirect")
                    navigateToSection(2)
                }
                "com.telleria.circlehome.ACTION_NOTIFYLOCATIONUPDATED" -> {
                    L.d(TAG, "HomeActivity detected location update")
                    // The incoming intent is retargeted rather than copied, so its extras reach
                    // MapsActivity unchanged.
                    i.setClass(this, MapsActivity::class.java)
                    startActivity(i)
                }
            }
            // Clearing the action stops a later onResume on the same intent from repeating the
            // redirect.
            i.action = null
        }
    }

    /**
     * The compare ignores case, so a cached mode of "pause" or "PAUSE" also counts; also logs the
     * result without changing it.
     */
    private fun isPauseEnabled(): Boolean = "Pause".equals(CacheMediator.getInstance().cachedOverallStatus.mode, true).also {
        L.d(TAG, "pauseEnabled: $it")
    }

    override fun onResume() {
        val c = this.applicationContext

        // Runs before super.onResume, so the add-profile flow flag is cleared before the base
        // class resume logic runs.
        CircleUtils.endAddProfileFlow(this.applicationContext)

        super.onResume()

        L.w(TAG, "onResume")

        showPinTourIfNeeded(c)

        // clear the cached status
        CacheMediator.getInstance().clearOUICache()
        isInBackground = false

        UiHelper.hideKeyboard(this, binding.drawerLayout)
        this.checkPreviousCrash()

        // Any IllegalStateException from the Intercom client is logged and ignored so the rest of
        // onResume still runs.
        try {
            Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE)
        } catch (ex: IllegalStateException) {
            L.w(TAG, "Intercom.client().setInAppMessageVisibility", ex)
        }

        // handle relevant intent actions
        handleIntentAction()
        ProfileRepository.refresh(this)
    }

    override fun onAccept() {
        // Accepting the prompt starts the hardware feature flow.
        FeatureHelper.startFeature(this, "com.telleria.circlehome.ACTION_START_HW")
    }

    override fun onDismiss() {
        val intent = Intent()
        // Dismissing the prompt opens the hardware offline screen instead.
        intent.setClass(this@HomeActivity, HWOfflineActivity::class.java)
        this@HomeActivity.startActivity(intent)
    }

    override fun customizeUX() {
        super.customizeUX()
        updateDevicesIcon()
    }

    override fun initComponents() {
        super.initComponents()

        // The drawer items are appended after the base components; updateDevicesIcon later passes
        // this activity to each of them.
        this.components.add(ExtraDrawerItem())
        this.components.add(ReferralDrawerItem())
    }

    override fun isLockDisabledHere(): Boolean = false

    /**
     * Attempts to switch fragments.
     * If the id hasn't been seen yet, it is added to a
     * list of used IDs so that your back click works as intended.
     */
    fun switchFragment(id: Int, frag: SectionFragment?) {
        // frag must be non-null because showCurrentFragment dereferences it with !!; both fields
        // are set before updateDevicesIcon and showCurrentFragment, which read them.
        this.currentFragment = frag
        this.currentFragmentId = id

        // Update the "back" list so that user back click will be handled as expected
        this.fragmentStack.remove(id)
        // With the stack [1, 2, 3] and top 3, switching to 2 removes it and pushes it again,
        // giving [1, 3, 2]; each id appears at most once and the top is the section just shown.
        this.fragmentStack.push(id)

        updateDevicesIcon()
        showCurrentFragment()

        // Close the drawer if it's open
        binding.drawerLayout.closeDrawer(GravityCompat.START)

        // For section 1 the devices icon is reset after animateTitle, again choosing the paused
        // variant when the cache reports a paused device.
        if( 1 == id) {
                val cm = CacheMediator.getInstance()
                binding.imgDevices.visibility = View.VISIBLE
                binding.imgDevices.setImageResource(if (cm.hasPausedDevice()) R.drawable.ic_devices_paused else R.drawable.ic_devices)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        L.d(TAG, "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * If there was already a fragment group on the back stack, then attempt to close out into that group.
     * If the user presses back on the home section then the device home screen is opened.
     */
    override fun onBackPressed() {
        // First allow the overlay controller to handle the request
        val overlayOpen = overlayController?.handleBackPressed() == true
        // When the overlay consumed the press, fragmentStack is left untouched.
        if (overlayOpen) return

        // End this group
        val granny = fragmentStack.pop()

        // From [1, 3, 2], 2 is popped, then 3 is popped and shown again, which pushes it back and
        // leaves [1, 3]. From [1] or [2, 1], the popped 1 is pushed back and the launcher opens,
        // so the stack ends as it began.
        if (granny != 1) {
            // show the fragment below the current one on the stack
            this.navigateToSection(fragmentStack.pop())
        } else {
            L.d(TAG, "back in app home screen, going to home screen")
            // the home section stays shown, so keep it on the stack
            fragmentStack.push(granny)
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
        }
    }

    override fun onRestart() {
        super.onRestart()
        L.d(TAG, "onRestart")
        // The activity's own low-memory handler runs on every restart from the stopped state.
        this.onLowMemory()
    }

    /**
     * Overridden so that actions set on the new intent are handled in [onResume].
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, getIntent would keep returning the original intent and
        // handleIntentAction would miss the new action.
        setIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        L.d(TAG, "onSaveInstanceState")
        super.onSaveInstanceState(outState)
    }

    /**
     * The section is read from the fragment's "section_number" argument, with 1 when that key is
     * absent, not from currentFragmentId. Null arguments leave the header as it was, and an id
     * outside 1 to 5 changes no views.
     */
    fun animateTitle() {
        val b = currentFragment!!.arguments
        if (null == b) {
            L.w(TAG, "animateTitle null args")
            return
        }

        val sectionId = b.getInt("section_number", 1)
        L.d(TAG, "animateTitle sectionId $sectionId")

        when (sectionId) {
            1 -> {
                setViewVisible(binding.txtTitleDevices, false)
                setViewVisible(binding.txtTitleManage, false)
                binding.imgDevices.visibility = View.VISIBLE

                // Section 1 shows the paused title in place of the home image while the cached
                // mode is Pause.
                val pauseEnabled = isPauseEnabled()
                setViewVisible(binding.txtTitlePaused, pauseEnabled)
                setViewVisible(binding.imgHomeTitle, !pauseEnabled)
                setViewVisible(binding.txtTitleSubscription, false)

                toggleHeaderViews(false)
            }
            2 -> {
                setViewVisible(binding.txtTitleDevices, true)
                setViewVisible(binding.txtTitleManage, false)
                setViewVisible(binding.imgHomeTitle, false)
                setViewVisible(binding.txtTitlePaused, false)
                setViewVisible(binding.txtTitleSubscription, false)
                binding.imgDevices.visibility = View.VISIBLE

                toggleHeaderViews(false)
            }
            3 -> {
                setViewVisible(binding.txtTitleDevices, false)
                setViewVisible(binding.txtTitleManage, true)
                setViewVisible(binding.imgHomeTitle, false)
                setViewVisible(binding.txtTitlePaused, false)
                setViewVisible(binding.txtTitleSubscription, false)
                binding.imgDevices.visibility = View.VISIBLE

                toggleHeaderViews(false)
            }
            // Sections 4 and 5 show the subscription title, hide the devices icon and replace the
            // drawer icon with the back arrow.
            4, 5 -> {
                setViewVisible(binding.txtTitleDevices, false)
                setViewVisible(binding.txtTitleManage, false)
                setViewVisible(binding.imgHomeTitle, false)
                setViewVisible(binding.txtTitlePaused, false)
                setViewVisible(binding.txtTitleSubscription, true)
                binding.imgDevices.visibility = View.GONE

                toggleHeaderViews(true)
            }
        }
    }

    companion object {

        /**
         * Log tag taken from the class's canonical name.
         */
        private val TAG = HomeActivity::class.java.canonicalName
    }
}
