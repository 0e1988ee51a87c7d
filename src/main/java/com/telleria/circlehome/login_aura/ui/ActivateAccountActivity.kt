/*
 * Backs the account activation screen. Its view binding is created in createContentView and read
 * later in onCreate and the click handlers; because the field is lateinit, it must be set before
 * onCreate reads it after super.onCreate. Activate starts the add-profile flow, passing a
 * marketing opt-out flag taken from the check box. Back restarts the auth flow and drops the
 * stored aura token, except while loading is in progress.
 */
package com.telleria.circlehome.login_aura.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import com.telleria.circlehome.extensions.setLinkColors
import com.telleria.circlehome.login_aura.net.AuraClient
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.ui.ob.admin.login.AuthSessionHelper
import com.tornevan.circle.R
import app.binding.ActivateAccountBinding

class ActivateAccountActivity : ToolbarActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_activate_account
    }

    lateinit var binding: ActivateAccountBinding
    private fun handleBackClick(v: View) {
        onBackPressed()
    }

    private fun handleActivateClick(context: Context, v: View) {
        // A checked box means consent, so the opt-out flag is its inverse: checked gives false and
        // unchecked gives true.
        val marketingOptOut = !binding.checkBox.isChecked
        AuraClient.startAddProfileFlow(context, this, false, true, marketingOptOut)
    }

    override fun createContentView(): View? {
        binding = ActivateAccountBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initViews() {
        applyToolbarConfig(
            ToolbarConfig()
                .setTitleRes(R.string.activate_account_header)
        )

        backButton.setOnClickListener { v: View -> this.handleBackClick(v) }
    }

    override fun onBackPressed() {
        // While loading is in progress, the auth flow is not restarted and the aura token stays
        // stored; super.onBackPressed still runs in both cases.
        if (!loadingInProgress) {
            AuthSessionHelper.startAuthFlow(applicationContext, this, true)
            CircleMediaDatabase.get(application).deleteValue("auraToken")
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context: Context = applicationContext

        // Populate text views
        binding.txtPrivacyPolicy.text = UiHelper.parseAnnotatedText(context, R.string.msg_agreement_and_policy)
        binding.txtPrivacyPolicy.setLinkColors()
        binding.txtMessage.text = UiHelper.parseAnnotatedText(context, R.string.activate_account_msg)

        // The box starts checked, so the default path sends no marketing opt-out.
        binding.checkBox.isChecked = true

        // On click listeners
        binding.btnActivate.setOnClickListener { v: View -> this.handleActivateClick(applicationContext, v) }
    }
}
