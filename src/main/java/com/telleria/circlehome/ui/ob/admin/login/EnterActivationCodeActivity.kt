/*
 * Lets the user type an activation code and submits it through ActivationHelper.activate. The
 * shared credential-fields layout is reduced to the code field alone, and the submit button tracks
 * whether that field has text. Submission sends the trimmed text. Nothing here reacts to success.
 * Errors are shown under the field on the UI thread: ErrReceiptInUse gets its own message, and any
 * other failure gets a generic invalid-code message.
 */
package com.telleria.circlehome.ui.ob.admin.login

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import app.binding.CredentialFieldsBinding
import app.binding.EnterActivationCodeBinding
import app.control.AsyncCallback
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R

class EnterActivationCodeActivity : ToolbarActivity() {

    private fun submitActivationCode() {
        val code = getEnteredCode()
        // The false positional argument, lazyActivation = false and showError = true are forwarded
        // as they stand. The onSuccess body is empty, so nothing in this activity reacts to a
        // successful activation.
        ActivationHelper.activate(applicationContext, this, code, false, object : AsyncCallback<Boolean>(){
            override fun onSuccess(value: Boolean?) {
            }

            override fun onError(t: Throwable?) {
                // onError may be called off the main thread, so the view update is posted with
                // runOnUiThread.
                runOnUiThread {
                    showCodeError(t?.message)
                }
            }
        }, lazyActivation = false, showError = true)
    }

    private fun getEnteredCode() : String {
        // Because of the trim, a code of only spaces is submitted as an empty string, even though
        // the button enables on any text.
        return credentialsBinding.etCode.text.toString().trim()
    }

    private fun showCodeError(errorMsg: String?) {
        AppLog.logDebug(logTag, "handleCodeError: errorMsg: $errorMsg")
        credentialsBinding.txtCodeError.visibility = View.VISIBLE
        // Only the exact message ErrReceiptInUse maps to the used-code text. A null message or any
        // other text falls back to the invalid-code text.
        val errId : Int = if("ErrReceiptInUse" == errorMsg)
            R.string.err_used_activation_code
        else
            R.string.err_invalid_activation_code
        credentialsBinding.txtCodeError.setText(errId)
    }

    lateinit var binding: EnterActivationCodeBinding
    lateinit var credentialsBinding: CredentialFieldsBinding

    override fun createContentView() : View {
        binding = EnterActivationCodeBinding.inflate(layoutInflater)
        return binding.root;
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_enter_activation_code
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.ENTER_ACTIVATION_CODE_SHOWN, applicationContext)
        // credentialsBinding is lateinit, so it must be assigned here before the text watcher or
        // getEnteredCode touch it.
        credentialsBinding = binding.credentialFields
        credentialsBinding.etCodeLayout.visibility = View.VISIBLE
        credentialsBinding.etEmailLayout.visibility = View.GONE
        credentialsBinding.etPasswordLayout.visibility = View.GONE
        credentialsBinding.etCodeLayout.hint = getString(R.string.activation_code_header)
        credentialsBinding.etCode.inputType = InputType.TYPE_CLASS_TEXT
        // The button's enabled state follows the field: typing "A" enables it, and deleting back
        // to empty disables it. Before the first edit, the state is whatever the layout sets.
        credentialsBinding.etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val ok = s.toString().isNotEmpty()
                binding.btnEnterCode.isEnabled = ok
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        binding.btnEnterCode.setOnClickListener {
            submitActivationCode()
        }
    }

    override fun initViews() {
        applyToolbarConfig(
            ToolbarConfig()
                .setTitleRes(R.string.enter_activation_code_header)
        )
        backButton.setOnClickListener {
            onBackPressed()
        }
    }

    companion object {
        private val logTag = EnterActivationCodeActivity::class.java.canonicalName
    }
}
