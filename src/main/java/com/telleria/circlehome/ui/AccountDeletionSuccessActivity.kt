/*
 * Shows a fixed confirmation screen after an account is deleted. Once the base class has inflated
 * the content through createContentView, onCreate fills the shared binding with the image, texts
 * and two buttons. The primary button starts the sign-in flow again, and the secondary opens a
 * help article in the browser. Back presses are handed to ViewUtils along with both buttons.
 */
package com.telleria.circlehome.ui

import android.os.Bundle
import android.view.View
import app.binding.ActivateAdminBinding
import app.ui.bottomsheet.ViewUtils
import com.telleria.circlehome.ui.ob.admin.login.AuthSessionHelper
import com.telleria.circlehome.utils.CircleUtils
import com.tornevan.circle.R

class AccountDeletionSuccessActivity : ToolbarActivity() {

    lateinit var binding: ActivateAdminBinding

    override fun getLayoutResId() = R.layout.activity_adminob_abs1

    override fun initViews() {
        this.applyToolbarConfig(ToolbarConfig().setTitleRes(R.string.delete_account_success_title))
        // The back arrow is hidden, so the toolbar offers no way back out of this screen.
        this.backButton!!.visibility = View.GONE
    }

    override fun createContentView() =
        ActivateAdminBinding.inflate(layoutInflater).also {
            // The binding is kept in the lateinit field because onCreate and onBackPressed both
            // read it, and reading it before this runs throws
            // UninitializedPropertyAccessException.
            binding = it
        }.root


    override fun onBackPressed() {
        // super is not called, so the default back behaviour is never reached from here.
        ViewUtils.handleBackPress(binding.btnPrimary, binding.btnSecondary)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.imageView.setImageResource(R.drawable.image_account_deleted)
        binding.titleText.text = getString(R.string.account_deleted_title)
        binding.messageText.text = getString(R.string.account_deleted_msg)
        binding.btnPrimary.setText(R.string.imfinished)
        binding.btnPrimary.setOnClickListener() {
            AuthSessionHelper.startAuthFlow(applicationContext, this)
        }
        UiHelper.clearButtonDecor(binding.btnPrimary)

        // The secondary button is set visible explicitly rather than relying on the layout's
        // default.
        binding.btnSecondary.visibility = View.VISIBLE
        binding.btnSecondary.setText(R.string.learn_more)
        binding.btnSecondary.setOnClickListener {
            CircleUtils.openUrl(
                applicationContext,
                "https://support.example/hc/en-us/articles/115001382072"
            )
        }
    }

}
