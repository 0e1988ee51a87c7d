/*
 * Shows the terms text with a checkbox that gates the Continue button. Continue opens
 * CrossroadsActivity, and Cancel opens a dialog whose confirm action goes back. customizeUX hands
 * this activity to every component, including the EmptyDrawerItem that initComponents adds.
 * binding is assigned in onCreate and read again in onResume.
 */
package com.telleria.circlehome.ui.eula

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import com.telleria.circlehome.ui.ActivityAware
import com.telleria.circlehome.ui.EmptyDrawerItem
import com.telleria.circlehome.ui.UnlimitedActivity
import com.telleria.circlehome.ui.ob.CrossroadsActivity
import com.telleria.circlehome.utils.AlertDialogHelper
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import app.binding.EulaBinding

class EULAActivity : UnlimitedActivity() {
    private val TAG = EULAActivity::class.java.canonicalName
    
    lateinit var binding: EulaBinding

    override fun customizeUX() {
        val iter: Iterator<ActivityAware?> = components.iterator()
        while (iter.hasNext()) {
            // The cast to a non-null ActivityAware throws if the list holds a null element.
            val aaw: ActivityAware = iter.next() as ActivityAware
            AppLog.logDebug(TAG, "setting UX")
            aaw.setActivity(this)
        }
    }

    override fun initComponents() {
        super.initComponents()
        // super runs first, so this item follows any components the base class adds, and
        // customizeUX then reaches it too.
        components.add(EmptyDrawerItem())
    }

    public override fun onCreate(b: Bundle?) {
        AppLog.logDebug(TAG, "on creating")
        super.onCreate(b)

        binding = EulaBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        binding.btnContinue.setOnClickListener(::onAgreeClick)
        binding.btnEulaCancel.setOnClickListener(::onDisagreeClick)
        // The checkbox binding is an included layout, so its root is the checkable view. Continue
        // is enabled only while it is checked.
        binding.checkBox.getRoot().setOnCheckedChangeListener { _, checked -> binding.btnContinue.setEnabled(checked) }
        // A zero mask turns off automatic link detection, so only links carried in the string
        // resource stay clickable. getText keeps those spans, and LinkMovementMethod below makes
        // them respond to taps.
        binding.txtTnC.setAutoLinkMask(0)
        binding.txtTnC.setText(getResources().getText(R.string.termsandconditions_msg))
        binding.txtTnC.setMovementMethod(LinkMovementMethod.getInstance())
        binding.txtTnC.setVisibility(View.VISIBLE)
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the checkbox rule each time the screen comes back, so Continue matches the
        // current check state.
        binding.btnContinue.setEnabled(binding.checkBox.getRoot().isChecked)
    }

    private fun onAgreeClick(v: View?) {
        goToCrossroads()
    }

    private fun onDisagreeClick(v: View?) {
        showDisagreeDialog()
    }

    private fun goToCrossroads() {
        val it = Intent()
        it.setClass(this, CrossroadsActivity::class.java)
        // Carries the fade-in animation id under this key for the next screen.
        it.putExtra("com.telleria.circlehome.EXTRA_INANIM", R.anim.fadein)
        startActivity(it)
    }

    private fun showDisagreeDialog() {
        AlertDialogHelper.showAlertWithButtons(this,
            R.string.parentalconsent_disagree_title, R.string.eula_disagree_msg,
            R.string.goback, R.string.`empty`,
            { dialog, l -> onDisagreeConfirmed(dialog, l) }, null)
    }

    private fun onDisagreeConfirmed(dialog: DialogInterface, l: Int) {
        dialog.dismiss()
        // After the dialog closes, backing out leaves the terms screen without agreeing.
        onBackPressed()
    }
}
