/*
 * Asks an admin whether they have an activation code. Yes logs HAS_ACTIVATION_CODE and forwards
 * this activity's own incoming intent, extras included, to EnterActivationCodeActivity. No logs
 * NO_ACTIVATION_CODE and opens whatever class ActivationHelper resolves from that intent. The
 * toolbar offers back navigation and a help icon that opens a support article in the browser.
 */
package com.telleria.circlehome.ui.ob.admin.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.binding.ActivateAdminBinding
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R

class AskActivationCodeActivity : ToolbarActivity() {

    private fun startNextActivity() {
        val it = Intent()
        // If no target class resolves, the method returns before logging or navigating, so the No
        // button then does nothing.
        val cls = ActivationHelper.resolveActivatedClass(intent, applicationContext) ?: return
        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.NO_ACTIVATION_CODE, applicationContext)
        it.setClass(applicationContext, cls)
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target if it is already in
        // the back stack, finishing the activities above it instead of stacking a new copy.
        it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(it)
    }

    private fun goToEnterActivationCode() {
        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.HAS_ACTIVATION_CODE, applicationContext)
        // setClass changes this activity's own intent object, so every extra it arrived with is
        // carried to the code-entry screen.
        intent.setClass(applicationContext, EnterActivationCodeActivity::class.java)
        startActivity(intent)
    }

    lateinit var binding: ActivateAdminBinding

    /**
     * onCreate reads binding only after super.onCreate returns, so it relies on createContentView
     * having run by then.
     */
    override fun createContentView() : View {
        binding = ActivateAdminBinding.inflate(layoutInflater)
        return binding.root;
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_adminob_abs1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.imageView.setImageResource(R.drawable.image_login_invitation)
        binding.titleText.text = getString(R.string.activation_code_title)
        binding.messageText.text = getString(R.string.activation_code_msg)
        UiHelper.clearButtonDecor(binding.btnPrimary)
        binding.btnPrimary.text = getString(R.string.yes)
        binding.btnSecondary.visibility = View.VISIBLE
        binding.btnSecondary.text = getString(R.string.no)
        binding.btnPrimary.setOnClickListener {
            goToEnterActivationCode()
        }
        binding.btnSecondary.setOnClickListener {
            startNextActivity()
        }
    }

    override fun initViews() {
        applyToolbarConfig(
            ToolbarConfig()
                .setTitleRes(R.string.activation_code_header)
        )
        backButton.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        actionIconView.visibility = View.VISIBLE
        actionIconView.setBackgroundResource(R.drawable.ripple_flavoronwhite)
        actionIconView.setOnClickListener {
            CircleUtils.openUrl(applicationContext, "https://support.example/hc/en-us/articles/4408985401499")
        }
    }
}
