/*
 * Lets the user view and change the router compatibility mode of the connected hardware. onCreate
 * builds the click and switch listeners and picks a first state from the cached hardware info and
 * a stored compatibilityModeSet flag. Only then does it attach the switch listener, so the first
 * render sends no request. A user flip goes through setCompatibilityMode, which either shows an
 * offline dialog and reverts the switch or runs CompatibilityCheckTask to send the new mode. The
 * task's result calls setCompatibilityMode again in UI-only mode to redraw, or restores the switch
 * on failure.
 */
package com.telleria.circlehome.hw.ui

import android.content.DialogInterface
import android.content.Intent
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import app.binding.ActivityRouterCompatibilityBinding
import app.ui.bottomsheet.Task
import com.telleria.circlehome.logic.ResultCallback
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.net.CircleMediator
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R
import com.tornevan.core.util.Validation
import java.lang.ref.WeakReference
import logging.Logger

class HWRouterCompatibilityActivity : ToolbarActivity() {

    private val className: String = HWRouterCompatibilityActivity::class.java.canonicalName

    private lateinit var clickListenerLearnMore: View.OnClickListener

    /**
     * HWConnectionResultActivity sets this extra to true before routing here.
     */
    private val isOnboarding: Boolean
        get() = intent.getBooleanExtra("com.telleria.circlehome.EXTRA_HW_ONBOARDING", false)

    /**
     * Evaluated on each access; a missing cached hwInfo counts as offline, as does one that
     * reports not online.
     */
    private val isHwOffline: Boolean
        get() {
            val hwInfo = CacheMediator.getInstance().hwInfo
            return hwInfo == null || !hwInfo.isOnline
        }

    private fun openCompatibilityHelp(view: View) {
        CircleUtils.openUrl(
            applicationContext,
            "https://help.example/compatibility-mode"
        )
    }

    private lateinit var clickListenerGetStarted: View.OnClickListener
    private lateinit var clickListenerConnectionIssues: View.OnClickListener

    private lateinit var checkChangedListener: CompoundButton.OnCheckedChangeListener

    /**
     * binding is assigned only here, and reading it before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun createContentView(): View = ActivityRouterCompatibilityBinding.inflate(layoutInflater).let {
        binding = it
        it.root
    }

    override fun getLayoutResId() = R.layout.activity_router_compatibility

    override fun initViews() {
        applyToolbarConfig(
            ToolbarActivity.ToolbarConfig()
                .setBackIconColor(R.color.toolbar_icon)
                .setTitleRes(R.string.router_compatibility)
        )
        backButton.setOnClickListener { onNavigationClick(it) }
    }

    private fun onNavigationClick(view: View) {
        super.onBackPressed()
    }

    private fun onGetStartedClick(view: View) {
        showLearnMoreState()
    }

    private fun openConnectionCheck(view: View) {
        val intent = Intent(applicationContext, HWCheckConnectionActivity::class.java)
        startActivity(intent)
    }

    /**
     * With the listener attached, each check change becomes a real mode request, not just a
     * redraw.
     */
    private fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        setCompatibilityMode(isChecked, false)
    }

    /**
     * Sends the requested mode through CircleMediator in the background and blocks until its
     * callback reports. The secondary constructor is the one that fills in the context, listener
     * and mode.
     */
    class CompatibilityCheckTask() : Task<Void>() {
        private val tag: String = CompatibilityCheckTask::class.java.canonicalName
        lateinit var mWeakRefCtx: WeakReference<Context>
        private var compatibleCheck: Boolean = false
        lateinit var mResultListener: ResultCallback

        constructor(ctx: Context, resultListener: ResultCallback, compatibleCheck: Boolean) : this() {
            this.mWeakRefCtx = WeakReference(ctx)
            this.mResultListener = resultListener
            this.compatibleCheck = compatibleCheck
        }

        override fun doInBackground(vararg params: Void?): Void? {
            val ctx = mWeakRefCtx.get()!!
            // The request reports through a callback, and awaitResult keeps doInBackground waiting
            // until markSuccess or markFailure is called.
            CircleMediator.setCompatibilityMode(ctx, object : ResultCallback() {
                override fun onSuccess(compatibleMode: String) {
                    Logger.debug(tag, "onSuccess: compatibleMode: $compatibleMode")
                    markSuccess()
                    mResultListener.onSuccess(compatibleMode)
                }

                override fun onFailure(error: String) {
                    Logger.error(tag, "onFailure: error: $error")
                    markFailure()
                    mResultListener.onFailure(error)
                }
            }, compatibleCheck)
            awaitResult()
            return null
        }

        /**
         * Cancellation counts as a failure, so the wait in doInBackground ends.
         */
        override fun onCancelled() {
            super.onCancelled()
            markFailure()
        }
    }

    // Puts the switch back to the opposite of the given state without notifying the listener
    private fun setCheckSilently(checked: Boolean) {
        // Detaching first keeps the revert from reaching onCheckedChanged, which would otherwise
        // send another mode request.
        binding.switchCompatibilitySwitch.setOnCheckedChangeListener(null)
        // Example: the user turns the switch on (checked true), the request fails, and the switch
        // goes back to off.
        binding.switchCompatibilitySwitch.setChecked(!checked)
        binding.switchCompatibilitySwitch.setOnCheckedChangeListener(checkChangedListener)
    }

    /**
     * Example: cached hwInfo in compatible mode shows the on state. Otherwise, an onboarding visit
     * with no stored compatibilityModeSet gets the get-started state, and every other case gets
     * the off state. No path here sends a request.
     */
    private fun checkCompatibilityMode() {
        val md = CircleMediaDatabase.get(applicationContext)
        val hwInfo = CacheMediator.getInstance().hwInfo
        val onboarding = isOnboarding
        if (hwInfo?.isCompatibleMode == true) {
            binding.compatabilityswitchcontainer.visibility = View.VISIBLE
            setCompatibilityMode(true, true)
        } else {
            val shown = md.getValue("compatibilityModeSet")
            // Only setCompatibilityMode writes the flag, and the get-started path never calls it.
            // So get-started reappears on each onboarding visit until a switch change or a
            // non-onboarding visit stores the flag.
            if (!Validation.isNotEmpty(shown) && onboarding) {
                showGetStartedState()
            } else {
                binding.compatabilityswitchcontainer.visibility = View.VISIBLE
                setCompatibilityMode(false, true)
            }
        }
    }

    /**
     * Unlike the other states, this leaves the switch container's visibility untouched, and Get
     * started moves on to showLearnMoreState.
     */
    private fun showGetStartedState() {
        binding.txtMsgTitle.setText(R.string.compatibility_title_off)
        binding.txtMsg.setText(R.string.compatibility_msg_off)
        binding.btnContinue.visibility = View.VISIBLE
        binding.btnContinue.setText(R.string.getstarted)
        binding.btnContinue.setOnClickListener(clickListenerGetStarted)
    }

    private fun showLearnMoreState() {
        binding.txtMsgTitle.setText(R.string.compatibility_title_off)
        binding.txtMsg.setText(R.string.compatibility_msg_off)
        binding.compatabilityswitchcontainer.visibility = View.VISIBLE
        binding.btnCancel.visibility = View.VISIBLE
        binding.btnContinue.visibility = View.GONE
        binding.btnCancel.setText(R.string.learn_more_b)
        binding.btnCancel.setOnClickListener(clickListenerLearnMore)
    }

    /**
     * Reached only by a switch change outside onboarding while the hardware counts as offline, and
     * the switch is reverted right after.
     */
    private fun showOfflineDialog() {
        showConfirmDialog(
            R.string.hw_offline,
            R.string.compatibility_msg_offline,
            R.string.read_more,
            R.string.dismiss,
            DialogInterface.OnClickListener { dialog, which -> openLostConnectionHelp(dialog, which) },
            DialogInterface.OnClickListener { dialog, which -> dismissDialog(dialog, which) }
        )
    }

    private fun openLostConnectionHelp(dialogInterface: DialogInterface, which: Int) {
        CircleUtils.openUrl(
            applicationContext,
            "https://help.example/lost-internet-connection"
        )
    }

    private fun dismissDialog(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }

    private fun showCompatibilityOnState() {
        binding.txtMsgTitle.setText(R.string.compatibility_title_on)
        binding.txtMsg.setText(R.string.compatibility_msg_on)
        if (isOnboarding) {
            binding.btnCancel.visibility = View.GONE
            binding.btnContinue.visibility = View.VISIBLE
            binding.btnContinue.setText(R.string.hwob_button_testconnection)
            binding.btnContinue.setOnClickListener { openTestConnection(it) }
        } else {
            binding.btnCancel.visibility = View.VISIBLE
            binding.btnContinue.visibility = View.GONE
            binding.btnCancel.setText(R.string.connection_issues)
            binding.btnCancel.setOnClickListener(clickListenerConnectionIssues)
        }
    }

    /**
     * Reuses this activity's own intent, so its extras, including the onboarding flag, travel
     * along.
     */
    private fun openTestConnection(view: View) {
        val intent = intent
        intent.setClass(applicationContext, HWTestConnectionActivity::class.java)
        // HWConnectionResultActivity reads this as isCompatibilityFailed and, on a failed result,
        // routes to SetupIncompleteActivity.
        intent.putExtra("com.telleria.circlehome.EXTRA_COMPATIBILITY_FAILED", true)
        startActivity(intent)
    }

    /**
     * With justUi true, this only redraws the switch and the on or off state. With justUi false,
     * it tries to apply compatibleCheck on the hardware. Every call, UI-only ones included, stores
     * compatibilityModeSet, which ends the onboarding get-started state on later visits.
     */
    private fun setCompatibilityMode(compatibleCheck: Boolean, justUi: Boolean) {
        val md = CircleMediaDatabase.get(applicationContext)
        md.storeValue("compatibilityModeSet", "true")
        binding.switchCompatibilitySwitch.setChecked(compatibleCheck)
        if (justUi) {
            if (compatibleCheck) {
                showCompatibilityOnState()
            } else {
                showLearnMoreState()
            }
        } else {
            // Outside onboarding, no request is sent while offline. During onboarding, the request
            // goes out even when the cached info says offline.
            if (isHwOffline && !isOnboarding) {
                showOfflineDialog()
                setCheckSilently(compatibleCheck)
            } else {
                val resultListener: ResultCallback = object : ResultCallback() {
                    override fun onSuccess(enabled: String) {
                        // Only the exact string "true" counts as enabled, so a reply of "false" or
                        // "TRUE" redraws the off state.
                        val isCompatible = "true" == enabled
                        setCompatibilityMode(isCompatible, true)
                    }

                    override fun onFailure(error: String?) {
                        Logger.error(className, "onFailure: don't update compatibility ui")
                        setCheckSilently(compatibleCheck)
                    }
                }
                CircleUtils.attachPresenter(
                    this,
                    CompatibilityCheckTask(
                        applicationContext,
                        resultListener,
                        compatibleCheck
                    )
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These are built before checkCompatibilityMode because the state methods it reaches read
        // these lateinit fields.
        clickListenerLearnMore = View.OnClickListener { openCompatibilityHelp(it) }
        clickListenerGetStarted = View.OnClickListener { onGetStartedClick(it) }
        clickListenerConnectionIssues = View.OnClickListener { openConnectionCheck(it) }

        checkChangedListener = CompoundButton.OnCheckedChangeListener { button, isChecked -> onCheckedChanged(button, isChecked) }

        checkCompatibilityMode()

        // Attached only after the first render, so the setChecked inside setCompatibilityMode does
        // not fire a request on startup.
        binding.switchCompatibilitySwitch.setOnCheckedChangeListener(checkChangedListener)
    }

    lateinit var binding: ActivityRouterCompatibilityBinding
}
