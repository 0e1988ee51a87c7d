/*
 * Validates the credential form and shows the result: the password rules are checked on every
 * keystroke, and the email field is checked when `validateEmail` is called. A
 * `CredentialFieldsBinding` holds three input fields (code, email, password), each with its own
 * error text, and a `CriteriaListBinding` holds four rule rows, each with a check icon and a
 * label. `bindPasswordWatcher` must be called first so the rule labels get their text and the
 * watcher gets attached.
 */
package com.telleria.circlehome.ui.ob.admin.login

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.tornevan.circle.R
import com.tornevan.core.util.Validation
import app.binding.CredentialFieldsBinding
import app.binding.CriteriaListBinding
import app.binding.RequirementItemBinding

object CredentialFieldUtils {

    /**
     * Checks four independent rules and paints each row, then enables the button only if all four
     * pass; for example "Abcdefg1" passes everything, while "abcdefg1" fails only the uppercase
     * rule and leaves the button disabled.
     */
    private fun validatePassword(s: String, button: Button, criteria: CriteriaListBinding, context: Context) {
        val charactersPassed = s.length >= 8
        setCriteriaState(criteria.criteria1, charactersPassed, context)

        // `matches` must cover the whole string, so the pattern is padded with `.*` on both sides
        // to find one uppercase letter anywhere.
        val uppercasePassed = """.*[A-Z]+.*""".toRegex().matches(s)
        setCriteriaState(criteria.criteria2, uppercasePassed, context)

        val lowercasePassed = """.*[a-z]+.*""".toRegex().matches(s)
        setCriteriaState(criteria.criteria3, lowercasePassed, context)

        // Uses `containsMatchIn` instead of whole-string matching, so one digit anywhere is
        // enough.
        val numberPassed = """\d""".toRegex().containsMatchIn(s)
        setCriteriaState(criteria.criteria4, numberPassed, context)

        button.isEnabled = charactersPassed && uppercasePassed && lowercasePassed && numberPassed
    }

    /**
     * A passing rule shows the check icon and uses the "good" colour; a failing rule hides the
     * icon with GONE and resets the text to black, so a rule that passes and then fails again goes
     * back to how it looked at first.
     */
    private fun setCriteriaState(item: RequirementItemBinding, ok: Boolean, context: Context) {
        if (ok) {
            item.imgCheck.visibility = View.VISIBLE
            item.txtReq.setTextColor(context.getColor(R.color.vpnstatus_good))
        } else {
            item.imgCheck.visibility = View.GONE
            item.txtReq.setTextColor(context.getColor(R.color.black))
        }
    }

    // Shared validation helpers
    fun validateEmail(itemCredentials: CredentialFieldsBinding): Boolean {
        // On success all three fields are cleared of errors, not only the email field.
        val ok = Validation.isValidEmail(getEmailText(itemCredentials))
        if (ok) {
            clearFieldErrors(itemCredentials)
        } else {
            // Index 1 selects the email branch of `showFieldError`.
            showFieldError(1, itemCredentials, R.string.err_invalid_email)
        }
        return ok
    }

    /**
     * Puts every field back to its normal background and hides every error text; `showFieldError`
     * calls this first, so at most one field shows an error at a time.
     */
    fun clearFieldErrors(itemCredentials: CredentialFieldsBinding) {
        itemCredentials.etCode.setBackgroundResource(R.drawable.ripple_flavor_et)
        itemCredentials.txtCodeError.visibility = View.GONE
        itemCredentials.etEmail.setBackgroundResource(R.drawable.ripple_flavor_et)
        itemCredentials.txtEmailError.visibility = View.GONE
        itemCredentials.etPassword.setBackgroundResource(R.drawable.ripple_flavor_et)
        itemCredentials.txtPasswordError.visibility = View.GONE
    }

    /**
     * The getters return text trimmed of leading and trailing whitespace, so input made only of
     * spaces comes back as an empty string.
     */
    fun getFirstFieldText(credentialFieldsBinding: CredentialFieldsBinding) = credentialFieldsBinding.etCode.text
        .toString()
        .trim()

    fun getEmailText(credentialFieldsBinding: CredentialFieldsBinding) = credentialFieldsBinding.etEmail.text
        .toString()
        .trim()

    fun getThirdFieldText(credentialFieldsBinding: CredentialFieldsBinding) = credentialFieldsBinding.etPassword.text
        .toString()
        .trim()

    /**
     * Index 0 is the code field, 1 the email field and 2 the password field; any other index only
     * clears the existing errors.
     */
    fun showFieldError(index: Int, itemCredentials: CredentialFieldsBinding, messageRes: Int) {
        clearFieldErrors(itemCredentials)
        when (index) {
            0 -> {
                itemCredentials.etCode.setBackgroundResource(R.drawable.ripple_error_et)
                itemCredentials.txtCodeError.setText(messageRes)
                itemCredentials.txtCodeError.visibility = View.VISIBLE
            }

            1 -> {
                itemCredentials.etEmail.setBackgroundResource(R.drawable.ripple_error_et)
                itemCredentials.txtEmailError.setText(messageRes)
                itemCredentials.txtEmailError.visibility = View.VISIBLE
            }

            2 -> {
                itemCredentials.etPassword.setBackgroundResource(R.drawable.ripple_error_et)
                itemCredentials.txtPasswordError.setText(messageRes)
                itemCredentials.txtPasswordError.visibility = View.VISIBLE
            }
        }
    }

    // Password criteria watcher
    class ValidatorTextWatcher(private val button: Button, private val criteria: CriteriaListBinding, private val context: Context) : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        /**
         * Runs on every edit, and null text is treated as empty, so all four rules fail and the
         * button is disabled.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val text = s?.toString() ?: ""
            CredentialFieldUtils.validatePassword(text, button, criteria, context)
        }
    }

    /**
     * The button is not changed when the watcher is bound; its enabled state is first set by the
     * watcher on the first edit.
     */
    fun bindPasswordWatcher(et: EditText, button: Button, itemCriteriaBinding: CriteriaListBinding, ctx: Context) {
        itemCriteriaBinding.criteria1.txtReq.setText(R.string.msg_req_characters)
        itemCriteriaBinding.criteria2.txtReq.setText(R.string.msg_req_uppercase)
        itemCriteriaBinding.criteria3.txtReq.setText(R.string.msg_req_lowercase)
        itemCriteriaBinding.criteria4.txtReq.setText(R.string.msg_req_number)
        et.addTextChangedListener(ValidatorTextWatcher(button, itemCriteriaBinding, ctx))
    }
}
