/*
 * An admin error screen whose continue button restarts the auth flow. It always reports
 * ErrInternal as its login error. It shows the same unauthorized icon and internal-error title
 * whatever error string arrives; the two receipt error codes only add a debug log line.
 */
package com.telleria.circlehome.ui.ob.admin.login

import android.os.Bundle
import app.ui.bottomsheet.ViewUtils
import com.telleria.circlehome.ui.AdminUnauthorizedActivity
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R

class LoginErrorActivity : AdminUnauthorizedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        continueButton.setOnClickListener {
            AuthSessionHelper.startAuthFlow(applicationContext, this)
        }
    }

    override fun showLoginError(error: String) {
        if("ErrReceiptInvalid" == error){
            AppLog.logDebug(logTag, "handleErrorState receipt invalid")
        } else if("ErrReceiptInUse" == error){
            AppLog.logDebug(logTag, "handleErrorState receipt in use")
        }
        setIconAndTitle(R.drawable.ic_ob_admin_unauthorized, R.string.loginerror_internal_msg)
    }

    override fun getLoginError() : String? {
        return "ErrInternal"
    }

    /**
     * While backDisabled is set, back flashes the continue button instead of leaving, which keeps
     * the user on this screen until login restarts.
     */
    override fun onBackPressed() {
        if(backDisabled){
            ViewUtils.flashView(continueButton)
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private val logTag = LoginErrorActivity::class.java.canonicalName
    }
}
