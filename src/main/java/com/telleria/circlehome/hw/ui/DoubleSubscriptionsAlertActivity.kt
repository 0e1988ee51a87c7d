package com.telleria.circlehome.hw.ui

import android.os.Bundle
import android.view.View
import app.binding.ActivateAdminBinding
import com.telleria.circlehome.logic.QueryAllTask
import com.telleria.circlehome.ui.BaseSetupActivity
import com.telleria.circlehome.ui.HomeActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R
import app.ui.bottomsheet.Task
import app.control.QueueTaskRunner
import app.control.ResultCallback

/**
 * Activity displayed during hardware setup to inform the user that they
 * have two active Circle subscriptions
*/
class DoubleSubscriptionsAlertActivity : BaseSetupActivity() {

  /**
   * This stays null until Continue is first pressed; back checks it to decide whether a query is
   * running.
   */
  private var checkController: QueueTaskRunner? = null
  lateinit var binding: ActivateAdminBinding

  /**
   * Sets the button callbacks and loads the appropriate text messages.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivateAdminBinding.inflate(layoutInflater)
    setContentView(binding.root)
    binding.imageView.setImageResource(R.drawable.image_hwsetup_dubsub)
    binding.titleText.text = getString(R.string.double_sub_alert_title)
    binding.messageText.text = getString(R.string.double_sub_alert_body)
    UiHelper.clearButtonDecor(binding.btnPrimary)
    binding.btnPrimary.text = getString(R.string.learn_more)
    binding.btnPrimary.setOnClickListener {
      // Opens the help article about having two subscriptions.
      CircleUtils.openUrl(application, "https://support.example/hc/en-us/articles/115001382072")
    }
    binding.btnSecondary.visibility = View.VISIBLE
    binding.btnSecondary.text = getString(R.string.continue_to_home)
    binding.btnSecondary.setOnClickListener { startSubscriptionCheck() }
  }

  private fun startSubscriptionCheck() {
    // Run the query task, then continue to the home screen
    val task: Task<Boolean> = QueryAllTask(applicationContext, true)
    // The Boolean result is ignored; Home is opened, clearing the stack above it, whatever the
    // outcome.
    task.setCallback(ResultCallback<Boolean> {
      UiHelper.startActivityClearTop(this@DoubleSubscriptionsAlertActivity, HomeActivity::class.java, true)
    })
    // Each press makes a new runner and replaces the reference, so back only reaches the latest
    // one.
    val controller = QueueTaskRunner()
    checkController = controller
    controller.addTask(task)
    controller.executeForActivity(this)
  }

  override fun onBackPressed() {
    // If back pressed while an async task is running, notify the task controller
    checkController?.let {
      // While the query runs, back goes to the runner and the screen stays open; otherwise normal
      // back handling applies.
      if (it.isRunning) {
        it.handleBackPressed()
        return
      }
    }
    super.onBackPressed()
  }

  companion object
}
