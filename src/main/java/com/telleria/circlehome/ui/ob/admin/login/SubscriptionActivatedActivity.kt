/*
 * Confirms that a subscription is active and moves on when Continue is tapped. navigateNext asks
 * ActivationHelper.resolveActivatedClass which screen comes next, starts it and finishes this one.
 * Back presses only animate the button, so Continue is the only way forward.
 */
package com.telleria.circlehome.ui.ob.admin.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.binding.ActivateAdminBinding
import app.ui.bottomsheet.ViewUtils
import com.telleria.circlehome.ui.ToolbarActivity
import com.tornevan.circle.R

class SubscriptionActivatedActivity : ToolbarActivity() {
    lateinit var binding: ActivateAdminBinding

    companion object {

    }

    private fun navigateNext() {
        // The new intent carries none of the incoming intent's extras; the incoming intent is used
        // only to resolve the class.
        val newIntent = Intent()
        val intent = getIntent()
        // A null class leaves the user on this screen without starting anything.
        val nextClass = ActivationHelper.resolveActivatedClass(intent, applicationContext) ?: return
        newIntent.setClass(applicationContext, nextClass)
        startActivity(newIntent)
        finish()
    }

    override fun getLayoutResId() = R.layout.activity_adminob_abs1

    override fun createContentView(): View {
        binding = ActivateAdminBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initViews() {
        applyToolbarConfig(
            ToolbarConfig()
                .setTitleRes(R.string.subscription_activated_header)
        )
        backButton.visibility = View.GONE
    }


    override fun onBackPressed() {
        // Back does not leave the screen; it only animates the Continue button.
        ViewUtils.animatePress(binding.btnPrimary)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must already be inflated by createContentView during super.onCreate before
        // this line runs.
        binding.imageView.setImageResource(R.drawable.image_login_activation)
        binding.titleText.text = getString(R.string.subscription_activated_title)
        binding.messageText.text = getString(R.string.subscription_activated_msg)
        binding.btnPrimary.text = getString(R.string.continue_txt)
        binding.btnPrimary.setOnClickListener { navigateNext() }
    }
}
