/*
 * Handles two photo-handler callbacks for the profile currently being edited and ends the activity
 * after each. onPhotoCaptured clears the profile's cached photo, asks the server to delete it,
 * shows a confirmation toast, removes the stored "lastTargetUri" value and returns RESULT_OK.
 * onPhotoCancelled passes the profile bitmap with 90 to UiHelper.rotateBitmap and returns the
 * ROTATECHOSEN result code.
 */
package com.telleria.circlehome.model;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;
import com.tornevan.common.Constants;

import app.core.BasePhotoHandler;
import app.storage.SecureStore;

public class ProfilePhotoPresenter extends BasePhotoHandler {
    private static final String LOG_TAG = "com.telleria.circlehome.model.j";

    public ProfilePhotoPresenter(Context c, Activity act, SecureStore pstore) {
        super(c, act, pstore);
    }
    @Override
    public void onPhotoCaptured() {
        String cp = "clearPhoto";
        AppLog.logDebug(LOG_TAG, cp);
        final Context ctx = this.context;
        final CircleProfile cp2 = CircleProfile.getEditableInstance(ctx);
        CacheMediator.getInstance().clearCachedPhotoForProfile(cp2);
        CacheMediator.getInstance().sBlobCache = null;
        // The delete runs asynchronously, and the toast and finish below do not wait for it. The
        // local photo data and bitmap are nulled only on success; a failure is just logged.
        CircleMediator.deleteUserPhoto(ctx, cp2, new com.telleria.circlehome.logic.ResultCallback() {

            @Override
            public void onFailure(String error) {
                AppLog.logDebug(LOG_TAG, "deleteUserPhoto onFailure " + error);
            }

            @Override
            public void onSuccess(String result) {
                AppLog.logDebug(LOG_TAG, "deleteUserPhoto onSuccess " + result);
                cp2.setPhotoData(null);
                cp2.setPhotoBitmap(null);
            }
        });
        AppLog.logDebug(LOG_TAG, "Clearing photo for user: pid=" + cp2.getPid());
        // For a named profile, the per-user template has its placeholder replaced by the name; a
        // null name or "Unknown" falls back to the generic message.
        if (cp2.getName() == null) {
            Toast.makeText(ctx, R.string.toast_photocleared, Toast.LENGTH_SHORT).show();
        } else {
            String taystr = this.context.getString(R.string.toast_photocleared);
            String taystrfull = this.context.getString(R.string.toast_photoclearedforuser);
            String replaceuser = this.context.getString(R.string.textreplace_user);
            String user = cp2.getName();
            String profileModeStr = taystrfull.replace(replaceuser, user);
            if ("Unknown".equalsIgnoreCase(user)) {
                Toast.makeText(ctx, taystr, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, profileModeStr, Toast.LENGTH_SHORT).show();
            }
        }
        CircleMediaDatabase.get(ctx).deleteValue("lastTargetUri");
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onPhotoCancelled() {
        final CircleProfile cp = CircleProfile.getEditableInstance(this.context);
        String pid = cp.getPid();
        // Stores the result of the rotation back on the profile before finishing.
        cp.setPhotoBitmap(UiHelper.rotateBitmap(cp.getPhotoBitmap(), 90));
        AppLog.logDebug(LOG_TAG, "set photo bitmap for pid: " + pid);
        this.activity.setResult(Constants.REQUEST_RESULT_CODE.ROTATECHOSEN.value());
        this.activity.finish();
    }
}
