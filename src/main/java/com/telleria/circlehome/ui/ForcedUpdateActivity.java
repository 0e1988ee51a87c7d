/*
 * Base activity that checks on every resume whether the installed version is below the minimum
 * stored in the local database. If it is, it shows a dialog whose button finishes the activity and
 * opens the store listing. Subclasses can override isForcedUpdateExempt to skip the check. The
 * forcedUpdateDialog field holds the last dialog so that the next resume can dismiss it before
 * checking again.
 */
package com.telleria.circlehome.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;

public abstract class ForcedUpdateActivity extends BaseHwActivity  {

    private static final String TAG = LoadingBaseActivity.class.getCanonicalName();
    private androidx.appcompat.app.AlertDialog forcedUpdateDialog;

    public boolean needsForcedAppUpdate() {
        if (isForcedUpdateExempt()) {
            AppLog.logDebug(TAG, "needsForcedAppUpdate returning false");
            return false;
        }
        Context context = this.getApplicationContext();
        String appVersion = CircleUtils.getAppVersion(context);
        CircleMediaDatabase db = CircleMediaDatabase.get(context);
        String minAppVersion = db.getValue("minAppVersion");
        // The argument order matters: the result is true when minAppVersion is greater than the
        // installed appVersion.
        boolean needsForcedAppUpdate = UiHelper.isVersionGreater(minAppVersion, appVersion);
        if (needsForcedAppUpdate) {
            AppLog.logDebug(TAG, "needsForcedAppUpdate returning true");
            return true;
        }
        AppLog.logDebug(TAG, "needsForcedAppUpdate returning false");
        return false;
    }

    public androidx.appcompat.app.AlertDialog createForcedUpdateDialog() {
        // onResume keeps the returned dialog in forcedUpdateDialog so that a later resume can
        // dismiss it.
        return AlertDialogHelper.showAlertWithButtons(this,
                R.string.forced_update_title, R.string.forced_update_msg, R.string.forced_update_btn, R.string.empty,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // finish() only schedules the close, so the activity can still serve as
                        // the context for opening the store listing on the next line.
                        ForcedUpdateActivity.this.finish();
                        UiHelper.openStoreListing(ForcedUpdateActivity.this);
                    }
                }, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //if dialog already open, dismiss
        if (forcedUpdateDialog != null && forcedUpdateDialog.isShowing()) {
            forcedUpdateDialog.dismiss();
        }
        if (needsForcedAppUpdate()) {
            AppLog.logDebug(TAG, "showing forced update dialog");
            this.forcedUpdateDialog = createForcedUpdateDialog();
        }
    }

    /**
     * Returns false by default; subclasses return true to skip the version check.
     */
    protected boolean isForcedUpdateExempt() {
        return false;
    }

}
