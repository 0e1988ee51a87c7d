/*
 * Builds and shows app-styled AlertDialogs through a chain of overloads. The resource-id variants
 * turn ids into strings with activity.getString and pass them down until every call reaches
 * showModalAlert, which builds the dialog. showAlertWithListeners fixes isCancelable to false, so
 * every helper other than a direct showModalAlert call gives a dialog the user cannot cancel. A
 * negative button is added only when a negative listener is passed, so the helpers that pass null
 * show one button. Every helper returns null without showing anything when the activity is
 * finishing.
 */
package com.telleria.circlehome.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.text.Html
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.telleria.circlehome.ui.UiHelper
import com.tornevan.circle.R
import com.tornevan.core.util.Validation

/** Alert dialog helper  */
object AlertDialogHelper {
    // Log tag
    private val TAG = AlertDialogHelper::class.java.canonicalName

    // Show alert from resources
    @JvmStatic
    fun showAlertFromResources(activity: Activity, titleResId: Int, messageResId: Int, nButton: Int): AlertDialog? {
        // Both ids are resolved here so that the string-based path does the rest; nButton becomes
        // the only button's label.
        val dlgTitleStr = activity.getString(titleResId)
        val errorMessageStr = activity.getString(messageResId)
        return showDismissAlert(activity, dlgTitleStr, errorMessageStr, nButton)
    }

    // Show dismiss alert prompt
    @JvmStatic
    fun showDismissAlert(activity: Activity, title: String, message: String, nButton: Int): AlertDialog? {
        // The listener only dismisses the dialog, and showAlertWithoutCancel passes no negative
        // listener, so the result is a single-button, non-cancelable notice.
        return showAlertWithoutCancel(activity, title, message, nButton,
            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
    }

    // Exit on OK
    @JvmStatic
    fun showErrorAndExit(activity: Activity, errorNumber: Int) {
        // The negative listener is null, so the R.string.empty label is never applied and only OK
        // is shown.
        showAlertWithButtons(activity,
            R.string.oops_exclamation,
            errorNumber,
            R.string.ok, R.string.empty,
            DialogInterface.OnClickListener { dialog, which ->
                // after OK, return to Home page
                dialog.dismiss()
                // The current activity is finished first, and then the same activity is passed to
                // UiHelper.goToHome for navigation.
                activity.finish()
                // Go to Home page
                UiHelper.goToHome(activity)
            }, null)
    }

    // Save changes
    fun showSaveChangesPrompt(activity: Activity,
                              posClickListener: DialogInterface.OnClickListener,
                              negClickListener: DialogInterface.OnClickListener) {
        // Both listeners are non-null, so this prompt always shows Save and Don't save buttons and
        // cannot be cancelled.
        showAlertWithButtons(activity, R.string.savechanges, R.string.savechangesmsg,
            R.string.save, R.string.dontsave, posClickListener, negClickListener)
    }

    // Show a alert dialog with buttons
    @JvmStatic
    fun showAlertWithButtons(activity: Activity,
                             title: Int,
                             msgResId: Int,
                             posButton: Int,
                             negButton: Int,
                             posBtnListener: DialogInterface.OnClickListener,
                             listener: DialogInterface.OnClickListener?
    ): AlertDialog? {
        // Only the message is resolved here, while the title stays a resource id for
        // showAlertWithMessage to resolve.
        val messageString = activity.getString(msgResId)

        return showAlertWithMessage(activity, title, messageString,
                posButton, negButton, posBtnListener, listener)
    }

    // Message based alert
    @JvmStatic
    fun showAlertWithMessage(activity: Activity,
                             titleResId: Int,
                             msg: String,
                             posButton: Int,
                             negButton: Int,
                             posBtnListener: DialogInterface.OnClickListener,
                             listener: DialogInterface.OnClickListener?
    ): AlertDialog? {
        // The title is resolved last, so from here down the chain works only with plain strings.
        val titleString = activity.getString(titleResId)
        return showAlertWithListeners(activity,
            titleString,
            msg,
            posButton,
            negButton,
            posBtnListener,
            listener)
    }

    // Show an alert with button listeners
    @JvmStatic
    fun showAlertWithListeners(activity: Activity,
                               title: String,
                               msg: String,
                               posButton: Int,
                               negButton: Int,
                               posBtnListener: DialogInterface.OnClickListener,
                               listener: DialogInterface.OnClickListener?): AlertDialog? {
        // isCancelable is pinned to false for every helper that routes through here.
        return showModalAlert(activity, title, msg, posButton, negButton, false, posBtnListener, listener)
    }

    // MODAL show an alert with a positive and an optional negative button
    @JvmStatic
    fun showModalAlert(activity: Activity, title: String, msg: String,
                       posButton: Int, negButton: Int, isCancelable: Boolean,
                       posBtnListener: DialogInterface.OnClickListener,
                       listener: DialogInterface.OnClickListener?): AlertDialog? {
        // The dialog stays null on the finishing-activity path, so callers must handle a null
        // return.
        var alertDialog: AlertDialog? = null

        // if activity isn't valid, return
        if (activity.isFinishing) {
            // Only isFinishing is checked, and the helper returns before any Builder is created
            // for that activity.
            AppLog.logWarning(TAG, "showModalAlert activity null/finishing")
            return alertDialog
        }
        // build alert dialog
        val bld: AlertDialog.Builder =
            AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)

        // set title
        if (Validation.isValid(title)) {
            // The plain title is set and then replaced by the inflated custom title view; when the
            // title fails Validation.isValid, neither is set.
            bld.setTitle(title)
            val inflater = LayoutInflater.from(activity)
            // The view is inflated with a null parent because the dialog owns it, so the root's
            // XML layout params are not applied.
            @SuppressLint("InflateParams") val v =
                inflater.inflate(R.layout.item_alertdialogcustomtitle, null)
            val t = v.findViewById<TextView>(R.id.txtCustomTitle)
            t.text = title
            bld.setCustomTitle(v)
        }

        // set body text, rendered in black
        bld.setMessage(Html.fromHtml("<font color='#000000'>$msg</font>"))

        // set positive button
        bld.setPositiveButton(posButton, posBtnListener)

        // set negative button
        if (listener != null) {
            // negButton is read only here, so its value is ignored whenever the listener is null.
            bld.setNegativeButton(negButton, listener)
        }

        // set cancel or not
        bld.setCancelable(isCancelable)

        // create and show alert dialog; return
        alertDialog = bld.create()
        // The dialog is shown before it is returned, so the caller gets a live dialog it can
        // dismiss.
        alertDialog.show()
        return alertDialog
    }

    // Alert without cancel
    @JvmStatic
    fun showAlertWithoutCancel(activity: Activity, title: String?,
                               msg: String, nButton: Int,
                               posBtnListener: DialogInterface.OnClickListener): AlertDialog? {
        // A null title is replaced with an empty string before it reaches showModalAlert's title
        // check, and the R.string.empty negative label goes unused because the listener is null.
        return showAlertWithListeners(activity, title ?: "", msg, nButton, R.string.empty, posBtnListener, null)
    }
}
