/*
 * Fragment that confirms a profile by showing its name and photo, with a done button and an
 * add-another button. onCreateView binds the views and fixes the done button's label and target.
 * It does so once, treating the device as hardware only when CircleUtils.isNonHardwareDevice is
 * false and CacheMediator.hasHardware is true. Each onResume calls
 * CircleProfile.setLastCreatedProfileInstance and then fills the message and photo from the shared
 * editable profile. Add-another resets that editable profile and opens AddProfileActivity or
 * ConfirmAddProfileActivity, making the choice at click time.
 */
package com.telleria.circlehome.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.bottomsheet.ViewUtils;
import com.telleria.circlehome.hw.ui.HomeProfileActivity;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.SelfManageUtils;
import com.tornevan.circle.R;

public class ConfirmAddProfileFragment extends ButtonStateFragment {
    private static final String TAG = ConfirmAddProfileFragment.class.getCanonicalName();

    protected Button doneButton;
    protected Button addAnotherButton;

    private TextView initialView;
    private ImageView photoView;
    private TextView messageView;

    /**
     * The name placeholder is swapped with String.replace, which replaces every occurrence and
     * throws on a null replacement, hence the empty-string fallback. For example, a format holding
     * the placeholder twice gets the name in both places, or nothing in either if the name was
     * null.
     */
    private void showConfirmMessage() {
        Context context = getContext();
        CircleProfile.setLastCreatedProfileInstance(context);
        CircleProfile profile = CircleProfile.getEditableInstance(context);
        int photoResId = profile.getPhotoBgResIdForAgeCategory();
        photoView.setBackgroundResource(photoResId);
        String format = getString(R.string.confirmaddprofile);
        String name = CircleProfile.getEditableInstance(context).getName();
        if (name == null) {
            AppLog.logWarning(TAG, "onResume got null name. Using empty string");
            name = "";
        }
        AppLog.logDebug(TAG, "profile: " + profile.getName() + " " + profile.toString());

        String msg = format.replace(context.getString(R.string.textreplace_name), name);
        messageView.setText(msg);
        messageView.invalidate();
        updatePhotoBitmap();
    }

    /**
     * Static, so it depends only on the isHardware flag and activity captured in onCreateView.
     * Hardware setups go to HomeProfileActivity and others to HomeActivity, both through
     * UiHelper.startActivityClearTop.
     */
    private static void onDoneClicked(boolean isHardware, Activity activity, View view) {
        AppLog.logDebug(TAG, "mBtnFinished onClick");
        if (isHardware) {
            UiHelper.startActivityClearTop(activity, HomeProfileActivity.class, true);

        } else {
            UiHelper.startActivityClearTop(activity, HomeActivity.class, true);
        }
    }


    /**
     * The editable profile is reset before launching, so the next screen reads the reset instance
     * rather than the profile confirmed here. CLEAR_TOP with NEW_TASK clears any activities above
     * an existing AddProfileActivity in its task.
     */
    private void startAddProfile() {
        Context context = getContext();
        CircleProfile.resetEditableInstance(context);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, AddProfileActivity.class);
        intent.putExtra("com.circlemediia.circlehome.EXTRA_SELFMANAGEFLOW", false);
        startActivity(intent);
    }


    /**
     * Same reset and flags as startAddProfile, but reopens the confirmation activity with the
     * self-manage option extra set to true.
     */
    private void startConfirmAddProfile() {
        Context context = getContext();
        CircleProfile.resetEditableInstance(context);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, ConfirmAddProfileActivity.class);
        intent.putExtra("com.circlemediia.circlehome.EXTRA_SHOWSELFMANAGEOPTION", true);
        startActivity(intent);
    }

    /**
     * Without a saved bitmap, the age-category flat image and the profile initial are shown. With
     * one, a round drawable from UiHelper fills the view through FIT_XY and the initial is hidden.
     * INVISIBLE rather than GONE keeps the initial's space in the layout.
     */
    private void updatePhotoBitmap() {
        Context context = getContext();
        CircleProfile profile = CircleProfile.getEditableInstance(context);
        AppLog.logDebug(TAG, "updatePhotoBitmap for profile " + profile.getName());
        Bitmap savedPhoto = profile.getPhotoBitmap();

        if (savedPhoto == null) {
            AppLog.logDebug(TAG, "updatePhotoBitmap savedPhoto is null");
            int resId = profile.getFlatResIdForAgeCategory(getResources());
            photoView.setImageResource(resId);
            initialView.setText(profile.getInitial());
            initialView.setVisibility(View.VISIBLE);
            return;
        }

        AppLog.logDebug(TAG, "updatePhotoBitmap savedPhoto not null" + savedPhoto.getGenerationId());
        Drawable drawablePhoto = UiHelper.makeRoundProfileDrawable(context, savedPhoto, profile);
        photoView.setImageDrawable(drawablePhoto);
        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        initialView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void disableButtons() {
        // Both buttons are null until onCreateView runs, so a call before then does nothing.
        if (doneButton != null && addAnotherButton != null) {
            ViewUtils.disableButton(doneButton);
            ViewUtils.disableButton(addAnotherButton);
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_confirmaddprofile, container, false);

        photoView = rootView.findViewById(R.id.imgConfirmAddProfilePhoto);
        initialView = rootView.findViewById(R.id.txtConfirmAddProfileInitial);
        messageView = rootView.findViewById(R.id.txtAddProfileConfirmMsg);
        addAnotherButton = rootView.findViewById(R.id.btnAddAnotherProfile);
        doneButton = rootView.findViewById(R.id.btnDone);

        TextView addProfileMsg = rootView.findViewById(R.id.txtAddProfileMsg);

        final Activity activity = getActivity();

        final CacheMediator cacheMediator = CacheMediator.getInstance();
        // Computed once per view creation. The done button keeps this value, while add-another
        // reads hasHardware again on every click.
        final boolean isHardware = !CircleUtils.isNonHardwareDevice(getContext()) && cacheMediator.hasHardware();
        String doneButtonText;
        if (isHardware)  {
            doneButtonText = getString(R.string.confirm_add_profile_home);
        } else {
            doneButtonText = getString(R.string.imfinished);
        }


        // The hint uses the done button's own label as its format argument, so the two texts
        // always match.
        addProfileMsg.setText(getString(R.string.addanotherprofile, doneButtonText));

        doneButton.setText(doneButtonText);
        doneButton.setOnClickListener((view) -> onDoneClicked(isHardware, activity, view));

        addAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // Only hasHardware is checked here, without isNonHardwareDevice, so this test can
                // differ from isHardware above.
                if (SelfManageUtils.hasSelfManagedProfile(context) || CacheMediator.getInstance().hasHardware()) {
                    startAddProfile();
                } else {
                    startConfirmAddProfile();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.logDebug(TAG, "onResume");
        // Rebuilds the message and photo from the editable profile each time the fragment returns
        // to the foreground.
        showConfirmMessage();
    }
}
