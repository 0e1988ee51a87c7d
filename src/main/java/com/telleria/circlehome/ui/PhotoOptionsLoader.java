/*
 * Builds the option list for the profile-photo bottom sheet from the editable profile. The
 * take-photo entry appears only when the device reports a camera feature, and the choose-existing
 * entry is always added. The rotate and clear entries appear only when the profile already has a
 * photo bitmap.
 */
package com.telleria.circlehome.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;

import java.util.ArrayList;

import bottomsheet.BottomSheetAdapter;
import app.core.BasePhotoHandler;

// BottomSheetAdapter for selecting profile photo options
public class PhotoOptionsLoader extends BottomSheetAdapter {

    private static final String TAG = "com.telleria.circlehome.ui.c5";

    PhotoOptionsLoader(Context context, BasePhotoHandler handler) {
        super(context, handler);
    }

    @Override
    public ArrayList<OptionItem> createItems() {
        ArrayList<OptionItem> x = new ArrayList<>();
        CircleProfile profile = CircleProfile.getEditableInstance(context);
        String pid = profile.getPid();
        Bitmap b = profile.getPhotoBitmap();

        AppLog.logDebug(TAG,
                "initData profile=" + profile + ",pid=" + pid + ",b=" + b);

        // The second argument is the option id, and ids need not follow list order: rotate (4) is
        // added before clear (3).
        x.add(new OptionItem(R.string.photooptions, 0));
        boolean hasCamera = CircleUtils.hasCameraFeature(context);
        if (hasCamera) {
            x.add(new OptionItem(R.string.takephoto, 1));
        }

        x.add(new OptionItem(R.string.chooseexisting, 2));

        // Without a bitmap the list has two or three items; with one it has four or five.
        if (b != null) {
            x.add(new OptionItem(R.string.rotatephoto, 4));
            x.add(new OptionItem(R.string.clearphoto, 3));
        }
        return x;
    }
}
