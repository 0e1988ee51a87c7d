/*
 * Final setup screen whose button leads either to a double-subscription alert or to a data refresh
 * followed by the home screen. finishSetup checks SubscriptionManager first. Only when multiple
 * active subscriptions are not reported does it queue a QueryAllTask on a new QueueTaskRunner. The
 * task's callback then opens HomeActivity. onBackPressed shares setupController with finishSetup,
 * so back presses go to the runner only after that branch has run.
 */
package com.telleria.circlehome.hw.ui

import android.os.Bundle
import android.view.View
import app.binding.AbshwobBinding
import app.control.QueueTaskRunner
import app.control.ResultCallback
import app.ui.bottomsheet.Task
import com.telleria.circlehome.logic.QueryAllTask
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.ui.BaseSetupActivity
import com.telleria.circlehome.ui.HomeActivity
import com.telleria.circlehome.ui.UiHelper
import com.tornevan.circle.R
import logging.Logger

class SetupCompleteActivity : BaseSetupActivity() {
    lateinit var binding: AbshwobBinding
    /**
     * Stays null until finishSetup takes the single-subscription branch, and each later tap
     * replaces it with a new runner.
     */
    private var setupController: QueueTaskRunner? = null

    private fun finishSetup() {
        val appContext = applicationContext
        val queryAllTask: Task<Boolean> = QueryAllTask(appContext, true)
        // When this is true no query task is queued, so setupController keeps its previous value.
        if (SubscriptionManager.hasMultipleActiveSubs(appContext)) {
            UiHelper.startActivityClearTop(this, DoubleSubscriptionsAlertActivity::class.java, false)
        } else {
            // The callback ignores the Boolean, so HomeActivity opens whether the query reports
            // true, false or null.
            queryAllTask.setCallback(ResultCallback<Boolean?> { result: Boolean? ->
                UiHelper.startActivityClearTop(this, HomeActivity::class.java, true)
            })
            setupController = QueueTaskRunner()
            setupController!!.addTask(queryAllTask)
            setupController!!.executeForActivity(this)
        }
    }

    override fun onBackPressed() {
        // While the runner reports that it is running, the back key goes to the runner instead of
        // closing this screen.
        val isTaskRunning = (setupController != null) && setupController!!.isRunning
        if (isTaskRunning) {
            setupController!!.handleBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.debug(TAG, "onCreate")
        binding = AbshwobBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Set up action button
        UiHelper.clearButtonDecor(binding.actionButton)
        binding.actionButton.setText(R.string.letsgo)
        binding.actionButton.setOnClickListener({ v: View? -> finishSetup() })

        // Set up the content
        binding.mainImage.setImageResource(R.drawable.image_hwsetup_complete)
        binding.titleText.setText(R.string.hwob_setupcomplete_title)
        binding.messageText.setText(R.string.hwob_setupcomplete_msg)
    }

    companion object {
        private val TAG = SetupCompleteActivity::class.java.getCanonicalName()
    }
}
