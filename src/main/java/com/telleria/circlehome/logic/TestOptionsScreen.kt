/*
 * Reveals hidden test controls on an activity's layout and gives behaviour to two of them: an
 * account-status spinner and a QR scan button. setActivity goes straight to setupTestViews. That
 * method makes switches, spinners and labels visible, fills the status spinner and hooks the
 * button to a dialog that chooses between two barcode capture activities. Choosing a status saves
 * it through SubscriptionManager. The spinner starts at the value stored under accountStatus in
 * CircleMediaDatabase. The other switches and spinners are only made visible here.
 */
package com.telleria.circlehome.logic

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.telleria.circlehome.hw.ui.HWAltBarcodeCaptureActivity
import com.telleria.circlehome.hw.ui.HWBarcodeCaptureActivity
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.ui.ActivityAware
import com.telleria.circlehome.utils.AlertDialogHelper
import com.tornevan.circle.R
import com.tornevan.core.util.Validation
import app.storage.SecureStore

class TestOptionsScreen : ActivityAware() {
    /**
     * act must not be null; a null activity throws at the !! before any view is touched.
     */
    public override fun setActivity(act: Activity?) {
        setupTestViews(act!!)
    }

    fun setupTestViews(act: Activity) {
        val ctx = act.applicationContext
        // These findViewById results are used without null checks, so each id must exist in the
        // activity's layout or the visibility write throws a NullPointerException.
        val swTestFlow = act.findViewById<SwitchCompat>(R.id.switchTestSubFlow)
        swTestFlow.visibility = View.VISIBLE
        val swBetaFeatures = act.findViewById<SwitchCompat>(R.id.switchBetaFeatures)
        swBetaFeatures.visibility = View.VISIBLE
        val subSpinner = act.findViewById<Spinner>(R.id.subSpinner)
        subSpinner.visibility = View.VISIBLE
        val hwSpinner = act.findViewById<Spinner>(R.id.hwSpinner)
        hwSpinner.visibility = View.VISIBLE

        val txtHwTypeTextView = act.findViewById<TextView>(R.id.txtHwType)
        txtHwTypeTextView.visibility = View.VISIBLE
        val txtSubTypeTextView = act.findViewById<TextView>(R.id.txtSubType)
        txtSubTypeTextView.visibility = View.VISIBLE
        val txtSubFlowLabelTextView = act.findViewById<TextView>(R.id.txtSubFlowLabel)
        txtSubFlowLabelTextView.visibility = View.VISIBLE

        val txtBetaFeaturesLabel = act.findViewById<TextView>(R.id.txtBetaFeaturesLabel)
        txtBetaFeaturesLabel.visibility = View.VISIBLE
        val txtAccountStatusTextView = act.findViewById<TextView>(R.id.txtAccountStatus)
        txtAccountStatusTextView.visibility = View.VISIBLE

        populateStatusSpinner(act)
        val scanQRButton = act.findViewById<Button>(R.id.btnQRScan)
        // Unlike the views above, the scan button is null-safe: a layout without btnQRScan simply
        // skips it.
        scanQRButton?.visibility = View.VISIBLE
        // The application context is passed on, which is why the launched intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        scanQRButton?.setOnClickListener { showBackupScanPrompt(act, ctx) }
    }

    private fun populateStatusSpinner(activity: Activity) {
        val ctx = activity.applicationContext
        val statusSpinner = activity.findViewById<Spinner>(R.id.statusSpinner)
        statusSpinner.visibility = View.VISIBLE
        // The three strings are both the labels shown and the values saved when one is chosen.
        val arrayAdapter = ArrayAdapter(
            ctx, android.R.layout.simple_spinner_dropdown_item,
            arrayOf(
                "active",
                "limited",
                "canceled"
            )
        )
        val db: CircleMediaDatabase = CircleMediaDatabase.get(ctx)
        statusSpinner.adapter = arrayAdapter
        // The listener is attached before the saved status is restored, so restoring also triggers
        // onItemSelected and writes the same status back through SubscriptionManager.
        statusSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                val selected: String = parent.getItemAtPosition(position).toString()
                SubscriptionManager.setAccountStatus(ctx, selected)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        val prevStatus: String? = db.getValue("accountStatus")
        // The selection moves only when a valid status is stored; for example, canceled puts the
        // spinner at position 2.
        if (Validation.isValid(prevStatus)) {
            val spinnerPosition = arrayAdapter.getPosition(prevStatus)
            statusSpinner.setSelection(spinnerPosition)
        }
    }

    companion object TestOptionsCompanion {

        fun showBackupScanPrompt(act: Activity, ctx: Context) {
            // Both dialog buttons share one intent, and setClass picks its target only once the
            // user answers.
            val statusIntent = Intent()
            // NEW_TASK is needed because ctx is an application context, not an activity;
            // SINGLE_TOP stops a second copy from launching when the scanner is already on top.
            statusIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            // The listeners follow the yes/no order: yes opens HWAltBarcodeCaptureActivity, and no
            // opens HWBarcodeCaptureActivity, so declining still starts a scanner.
            AlertDialogHelper.showAlertWithMessage(act, R.string.test_option_usebackup, "Use the backup QR scan library?",
                R.string.yes, R.string.no,
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    statusIntent.setClass(ctx, HWAltBarcodeCaptureActivity::class.java)
                    ctx.startActivity(statusIntent)
                },
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    statusIntent.setClass(ctx, HWBarcodeCaptureActivity::class.java)
                    ctx.startActivity(statusIntent)
                })
        }
    }
}
