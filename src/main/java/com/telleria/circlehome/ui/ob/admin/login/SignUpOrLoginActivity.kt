/*
 * Offers login or account creation on two tabs, with two buttons that both start native login
 * using different flag pairs. onCreate inflates the binding, wires and preselects the tabs, sets
 * the content view, and then clears the auth session. Any tab selection rebinds the title and the
 * button listeners for that tab's position.
 */
package com.telleria.circlehome.ui.ob.admin.login

import android.os.Bundle
import android.view.View
import app.binding.ActivitySignupOrLoginBinding
import com.telleria.circlehome.ui.UnlimitedActivity
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.LoginUtils
import com.telleria.circlehome.utils.SubscriptionTrialUtils
import com.google.android.material.tabs.TabLayout
import com.tornevan.circle.R

class SignUpOrLoginActivity : UnlimitedActivity() {
    lateinit var binding: ActivitySignupOrLoginBinding

    companion object {
        private val TAG = SignUpOrLoginActivity::class.java.canonicalName
    }

    /**
     * Every position other than 0 is treated as account creation. The second flag is true only for
     * the aura button, while the first flag is swapped between the tabs: the login tab uses
     * false/false and true/true, and the create tab uses true/false and false/true.
     */
    private fun updateTabContent(position: Int) {
        AppLog.logDebug(TAG, "Tab Selected")

        if (position == 0) {
            binding.txtTitle.text = getString(R.string.title_login)
            binding.btnCircle.setOnClickListener {
                LoginUtils.startNativeLogin(this, false, false)
            }
            binding.btnAura.setOnClickListener {
                LoginUtils.startNativeLogin(this, true, true)
            }
        } else {
            binding.txtTitle.text = getString(R.string.title_createaccount)
            binding.btnCircle.setOnClickListener {
                LoginUtils.startNativeLogin(this, true, false)
            }
            binding.btnAura.setOnClickListener {
                LoginUtils.startNativeLogin(this, false, true)
            }
        }
    }

    private fun initBinding() {
        binding = ActivitySignupOrLoginBinding.inflate(layoutInflater)
    }

    private fun setupTabs() {
        // The tab bar's visibility is set again at the end of setupTabs from the subscription
        // check, so this value only holds until then.
        val gpLoginOverride =
            intent.getSerializableExtra("com.telleria.circlehome.EXTRA_LOGINOVERRIDE") as GPLoginOverride?
        binding.tabContainer.visibility =
            if (gpLoginOverride == null) View.VISIBLE else View.GONE

        // Add tab listener
        binding.tabContainer.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateTabContent(tab?.position ?: 0)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // TabLayout reports the old tab as unselected before it reports the new tab as
                // selected, so the selected tab's content is bound last.
                updateTabContent(tab?.position ?: 0)
            }

            // The first tab is selected as it is added, so selecting it at start is a reselect.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                updateTabContent(tab?.position ?: 0)
            }
        })

        val showSignUpFirst =
            intent.getBooleanExtra("com.telleria.circlehome.EXTRA_SHOWSIGNUP", false)
        // For example, EXTRA_SHOWSIGNUP=true gives index 1, so the create-account tab is shown
        // first.
        val initialTabIndex = if (showSignUpFirst) 1 else 0
        // The listener must already be attached here so that the initial selection, or reselection
        // for index 0, binds the title and the buttons.
        binding.tabContainer.selectTab(binding.tabContainer.getTabAt(initialTabIndex))
        binding.tabContainer.visibility =
            if (SubscriptionTrialUtils.isSubscriptionDisabled()) View.GONE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initBinding()
        setupTabs()

        setContentView(binding.root)
        AmplifyUtils.clearAuthSession(this@SignUpOrLoginActivity)
    }
}
