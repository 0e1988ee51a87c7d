/*
 * Shows one switch deciding whether detected devices default to the Home profile, and saves that
 * choice through HwPingTask before moving on. onCreate loads the cached overall status into the
 * switch, the switch listener keeps defaultAssignedHome in step, and Continue hands the matching
 * profile number to the task. On success the returned profile is written to the cached status and
 * the next screen opens; on failure the switch goes back to its initial state. Back presses only
 * highlight Continue.
 */
package com.telleria.circlehome.hw.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import app.binding.AutoAssignDevicesBinding
import app.binding.SwitchItemBinding
import com.telleria.circlehome.hw.logic.HwPingTask
import com.telleria.circlehome.model.CacheMediator
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R
import app.ui.bottomsheet.Task
import app.ui.bottomsheet.ViewUtils
import app.control.ResultCallback

/**
 * Activity displayed during hardware setup to determine if
 * detected devices should be assigned to the Home profile
*/
class AutoAssignDevicesActivity : HardwareSetupActivity() {

  override fun getLayoutResId(): Int = R.layout.activity_auto_assign_devices

  lateinit var autoAssignBinding: AutoAssignDevicesBinding
  lateinit var switchItemBinding: SwitchItemBinding
  /**
   * Profile numbers passed to HwPingTask: 0 when devices go to Home, 1 otherwise.
   */
  private val defaultProfileHome = "0".toInt()
  private val defaultProfileOther = "1".toInt()
  private var defaultAssignedHome = false
  /**
   * Switch state right after onCreate loads the cached setting; a failed update puts the switch
   * back to it.
   */
  private var initialSwitchState = false
  private lateinit var mCheckChangedListener: CompoundButton.OnCheckedChangeListener

  /**
   * Inflates the layout bindings and returns the root view.
  */
  override fun createContentView(): View {
    // onCreate reads switchItemBinding after super.onCreate, so both lateinit bindings must be
    // assigned here first.
    autoAssignBinding = AutoAssignDevicesBinding.inflate(layoutInflater)
    switchItemBinding = autoAssignBinding.switchContainer
    return autoAssignBinding.root
  }

  /**
   * Configures the toolbar and hides the back button.
  */
  override fun initViews() {
    val config =
        ToolbarActivity.ToolbarConfig()
            .setBackIconColor(R.color.toolbar_icon)
            .setTitleRes(R.string.title_auto_assign_devices)
    applyToolbarConfig(config)
    backButton.visibility = View.GONE
  }

  /**
   * Loads the current default profile setting into the slider switch and
   * sets up listeners for when a slider changes state or Continue is clicked.
  */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    AppLog.logDebug(TAG, "onCreate")
    switchItemBinding.switchText.setOnClickListener {
      switchItemBinding.switchText.isSelected = !switchItemBinding.switchText.isSelected
    }
    switchItemBinding.switchText.text = getString(R.string.assign_to_home_switch)
    mCheckChangedListener =
        CompoundButton.OnCheckedChangeListener { buttonview, ischecked ->
          setDefaultAssignedHome(ischecked)
        }
    switchItemBinding.itemSwitch.setOnCheckedChangeListener(mCheckChangedListener)
    defaultAssignedHome =
        CacheMediator.getInstance().cachedOverallStatus.isDefaultAssignedProfileHome
    // The listener is already attached, so this call fires it when the state changes; it writes
    // back the value just loaded, leaving defaultAssignedHome unchanged.
    switchItemBinding.itemSwitch.isChecked = defaultAssignedHome
    initialSwitchState = switchItemBinding.itemSwitch.isChecked
    autoAssignBinding.btnContinue.setOnClickListener { saveDefaultProfile() }
  }

  override fun onBackPressed() {
    // Block back navigation
    ViewUtils.highlight(autoAssignBinding.btnContinue)
  }

  private fun restoreSwitchState() {
    // If the update failed, set switch back to its initial value
    switchItemBinding.itemSwitch.isChecked = initialSwitchState
  }

  fun saveDefaultProfile() {
    // Switch on gives defaultAssignedHome true and sends 0; switch off sends 1.
    val defaultProfile = if (defaultAssignedHome) defaultProfileHome else defaultProfileOther
    val task: Task<Pair<Boolean, Int>> = HwPingTask(applicationContext, defaultProfile)
    // info.first reports success and info.second carries the profile number, which is cached in
    // place of the value sent.
    task.setCallback(ResultCallback<Pair<Boolean, Int>> { info ->
      if (info.first as Boolean) {
        AppLog.logDebug(TAG, "default profile updated: " + info.second)
        val cs = CacheMediator.getInstance().cachedOverallStatus
        cs.setDefaultAssignedProfile((info.second as Number).toInt())
        // Choosing Home goes to SetupCompleteActivity, otherwise to NewDevicesActivity.
        val c: Class<*> = if (defaultAssignedHome) {
          SetupCompleteActivity::class.java
        } else {
          NewDevicesActivity::class.java
        }
        val intent = Intent(applicationContext, c)
        startActivity(intent)
      } else {
        AppLog.logDebug(TAG, "failed to update default profile")
        // Resetting the switch fires the listener when the state changes, so defaultAssignedHome
        // also returns to its initial value.
        restoreSwitchState()
      }
    })
    CircleUtils.attachPresenter(this, task)
  }

  private fun setDefaultAssignedHome(defaultAssignedHome: Boolean) {
    this.defaultAssignedHome = defaultAssignedHome
  }

  companion object {
    private val TAG = AutoAssignDevicesActivity::class.java.canonicalName
  }
}
