/*
 * Lets the user edit an existing profile's name, photo and self-managed setting, or delete the
 * profile. onCreate loads the editable profile (or, after recreation, the cached profile for the
 * saved id), keeps a snapshot of the current photo as a bitmap and JPEG bytes, then wires the
 * views and listeners. Photo choices come back through onActivityResult, which writes the new
 * bytes and bitmap onto the editable profile and sets the dirty flag. Saving validates the trimmed
 * name, writes it to both CircleProfile and Profile, and starts the inherited profile sync.
 * Pressing back with pending changes offers to save, or to discard by restoring the snapshot photo
 * or deleting the remote photo.
 */
package com.telleria.circlehome.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.telleria.circlehome.logic.SyncManager;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.Profile;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.ui.ob.user.VPNExplanationActivity;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.telleria.circlehome.utils.SelfManageUtils;
import com.tornevan.circle.R;
import com.tornevan.common.Constants;
import com.tornevan.core.util.Validation;

import app.analytics.AppEventLogger;
import app.control.FragmentTaskRunner;
import app.control.QueueTaskRunner;
import app.tasks.DeleteProfileTask;
import profile.sync.ProfileSyncActivity;
import app.ui.bottomsheet.Task;

import java.util.List;

/**
 * backButton, doneView and syncHelper are not declared here, so they come from
 * ProfileSyncActivity; this class supplies the layout, the sync task list and all of the edit
 * logic.
 */
public class EditProfileActivity extends ProfileSyncActivity {
    final private static String TAG = EditProfileActivity.class.getName();

    /**
     * Request code used when starting PhotoOptionsActivity; onActivityResult branches on it, and
     * separately on the literal 28.
     */
    private static final int REQUEST_IMAGE = 22;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    private static final String STATE_PROFILE_ID = "circleprofileid";
    private static final String STATE_PHOTO_DATA = "circlephotodata";

    /**
     * Set to true by any non-cancelled activity result and after recreation; together with a name
     * comparison it decides whether the done button shows and whether back asks to save.
     */
    private boolean dirty;
    /**
     * Snapshot of the photo as it was when the screen opened; Don't Save puts it back. Only the
     * bytes survive recreation, and the bitmap is decoded again from them.
     */
    private byte[] photoData;
    private Bitmap photoBitmap;

    private TextView editPhotoLabel;
    private Button deleteButton;
    private SwitchCompat selfManageSwitch;
    private ViewGroup manageContainer;
    /**
     * One Toast is kept for the name-taken message, so repeated attempts update a single toast
     * instead of stacking new ones.
     */
    private Toast toast;
    private ImageView profilePhoto;
    private TextView profileInitial;
    private EditText nameEdit;
    /**
     * Mirrors the switch; updateManageVisibility reads it to choose the visibility and the
     * analytics label.
     */
    private boolean selfManaged;
    /**
     * Kept in a field so onCreate can detach and reattach the same listener around the initial
     * setChecked.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_editprofile;
    }

    @Override
    protected void initViews() {
        applyToolbarConfig(new ToolbarConfig()
                .setTitleRes(R.string.editprofile)
                .setDoneRes(R.string.save));

        // Routes the toolbar back button through onBackPressed, so the unsaved-changes check
        // applies to it as well.
        backButton.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Bound to the done view. If validation fails, validateName has already shown a toast, and the
     * method only hides the keyboard and stays on screen. A new photo is not written here, because
     * onActivityResult has already stored it on the editable profile.
     */
    private void saveName() {
        //Called by Save button
        String nameStr = nameEdit.getText().toString().trim();
        Context context = this.getApplicationContext();

        //Confirm name
        if (!validateName(nameStr)) {
            UiHelper.hideKeyboard(context, nameEdit);
            return;
        }

        //Save name in CircleProfile and Profile
        CircleProfile circleProfile = CircleProfile.getEditableInstance(context);
        circleProfile.setName(nameStr);
        // Renames by pid in the Profile store, so both models carry the new name before the sync
        // runs.
        Profile.renameProfile(circleProfile.getPid(), nameStr, getApplication());

        // Runs the tasks returned by createSyncTasks.
        startProfileSync();
    }

    private boolean isDirty() {
        return dirty;
    }

    private void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    static String getTag(){
        return TAG;
    }

    /**
     * setChecked calls the checked listener when the value changes, and that listener calls this
     * method again. The second call passes the same value, so CompoundButton does not notify again
     * and the recursion stops after one level.
     */
    private void setSelfManaged(boolean isSelfManaged) {
        selfManageSwitch.setChecked(isSelfManaged);
        selfManaged = isSelfManaged;
        selfManageSwitch.invalidate();
    }

    /**
     * A profile with Go enabled cannot be deleted from here; the user gets the active-VPN alert
     * instead. Otherwise a DeleteProfileTask is queued and run against this activity, and its
     * result goes to onDeleteResult.
     */
    private void deleteProfile() {
        final Context context = this.getApplicationContext();
        CircleProfile profile = CircleProfile.getEditableInstance(context);

        if(profile.getIsGoEnabled()) {
            showActiveVpnAlert();
            return;
        }

        Task<Boolean> deleteTask = new DeleteProfileTask(profile);
        // The application context is captured so the callback can show its toast without holding a
        // reference to the dialog.
        deleteTask.setCallback(success -> onDeleteResult(context, success));

        FragmentTaskRunner taskRunner = new QueueTaskRunner();
        taskRunner.addTask(deleteTask);
        taskRunner.executeWithActivity(this, false);
    }

    /**
     * Save runs saveName, which can still fail validation and leave the user on the screen. Don't
     * Save undoes any photo change and then hands off to finishSync.
     */
    private void confirmDiscardChanges() {
        AlertDialogHelper.showAlertWithButtons(this,
                R.string.savechanges, R.string.savechangesmsg,
                R.string.save, R.string.dontsave,

                // Save Changes button listener
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLog.logDebug(TAG, " mBtnSave onClick");
                        dialog.dismiss();
                        EditProfileActivity.this.saveName();
                    }
                },

                // Don't Save button listener
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLog.logDebug(TAG, "mBtnDontSave onClick");
                        dialog.dismiss();

                        Context context = EditProfileActivity.this.getApplicationContext();
                        CircleProfile profile = CircleProfile.getEditableInstance(context);
                        // Choosing or rotating a photo overwrote the editable profile's photo
                        // fields, so they are reset from the snapshot taken in onCreate.
                        Bitmap existing = photoBitmap;
                        byte[] existingData = photoData;
                        if (existing != null) {
                            AppLog.logDebug(TAG, "Setting old photo bitmap");
                            profile.setPhotoData(existingData);
                            profile.setPhotoBitmap(existing);
                            applyPhoto(existing);
                        } else {
                            //in this case, we need to delete the user's photo
                            AppLog.logDebug(TAG, "Clearing photo to restore original state");
                            profile.setPhotoData(null);
                            profile.setPhotoBitmap(null);
                            profile.setBitmapFromPhotoData(context, null);
                            // Both the per-profile photo cache and the shared blob cache are
                            // cleared, so the avatar is not redrawn from the photo that was just
                            // picked.
                            CacheMediator.getInstance().clearCachedPhotoForProfile(profile);
                            CacheMediator.getInstance().sBlobCache = null;
                            // The remote delete runs asynchronously. A failure is only logged and
                            // reported as a crash, and finishSync below does not wait for it.
                            CircleMediator.deleteUserPhoto(context, profile, new com.telleria.circlehome.logic.ResultCallback() {
                                @Override
                                public void onFailure(String msg) {
                                    AppLog.logWarning(TAG, "deleteUserPhoto onFailure " + msg);
                                    CircleUtils.reportCrash(new Exception("Failed to delete photo: " + msg));
                                }

                                @Override
                                public void onSuccess(String msg) {
                                    AppLog.logDebug(TAG, "deleteUserPhoto onSuccess " + msg);
                                }
                            });

                            CircleMediaDatabase cmd =
                                    CircleMediaDatabase.get(context);
                            // Removes the stored "lastTargetUri" entry together with the photo.
                            cmd.deleteValue("lastTargetUri");
                        }

                        // Reached on both branches, whether the photo was restored or deleted.
                        EditProfileActivity.this.finishSync();
                    }

                });
    }

    /**
     * The dialog text substitutes the profile's current name into the deleteuser_msg placeholder.
     * Delete starts deleteProfile before the dialog is dismissed.
     */
    private void confirmDelete() {
        Context context = this.getApplicationContext();
        AlertDialogHelper.showAlertWithMessage(this,
                R.string.areyousure,
                UiHelper.replaceResourceText(context,
                        R.string.deleteuser_msg,
                        R.string.textreplace_user,
                        CircleProfile.getEditableInstance(context).getName()),
                // Delete button listener
                R.string.delete, R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteProfile();
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Shown from the manage row when SelfManageUtils already has a self-manage device id.
     */
    private void showManageDeviceAlert() {
        final Context context = this.getApplicationContext();

        AlertDialogHelper.showDismissAlert(this,
                getString(R.string.manage_device_alert_title),
                getString(R.string.manage_device_alert_msg),
                R.string.ok);
    }

    /**
     * Uses the same name substitution as the delete dialog, with the active-VPN message.
     */
    private void showActiveVpnAlert() {
        Context context = this.getApplicationContext();
        CircleProfile profile = CircleProfile.getEditableInstance(context);

        AlertDialogHelper.showDismissAlert(this,
                getString(R.string.activevpndevices_title),
                UiHelper.replaceResourceText(context, R.string.activevpndevices_msg,
                        R.string.textreplace_user, profile.getName()),
                R.string.ok);
    }

    /**
     * Opens VPNExplanationActivity with two boolean extras that mark the self-manage flow and
     * entry from this screen.
     */
    private void openVpnExplanation() {
        Intent intentVpn = new Intent();
        intentVpn.setClass(getApplicationContext(), VPNExplanationActivity.class);
        intentVpn.putExtra("com.circlemediia.circlehome.EXTRA_SELFMANAGEFLOW", true);
        intentVpn.putExtra("com.telleria.circlehome.EXTRA_FROMEDITPROFILE", true);
        startActivity(intentVpn);
    }

    /**
     * Two checks run in order. First, Validation.checkName must return OK: TOO_LONG keeps the
     * text, and any other error clears the field. Second, the cache must not report the name as
     * taken for this pid. The method returns true only when both checks pass, and each failure
     * shows its own toast.
     */
    private boolean validateName(String newName) {
        Context context = this.getApplicationContext();

        Validation.Error error = Validation.checkName(newName);
        if (error != Validation.Error.OK) {
            if (error == Validation.Error.TOO_LONG) {
                Toast.makeText(context,
                        R.string.toast_nametoolong, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context,
                        R.string.toast_entervalidname, Toast.LENGTH_SHORT).show();
                nameEdit.setText(R.string.empty);
            }
            return false;
        }

        CircleProfile editableProfile = CircleProfile.getEditableInstance(context);
        CacheMediator cache = CacheMediator.getInstance();
        final String profileId = editableProfile.getPid();
        final boolean nameIsTaken = cache.profileNameIsTaken(
                newName, profileId);

        AppLog.logDebug(TAG, "is " + newName + " taken?=" + nameIsTaken);

        if (cache.profileNameIsTaken(newName, profileId)) {
            if (toast == null) {
                toast = Toast.makeText(context,"", Toast.LENGTH_SHORT);
            }
            toast.setText(R.string.toast_namealreadytaken);
            toast.show();

            // Writes the trimmed name back into the field, so surrounding spaces disappear. For
            // example, " Ann " becomes "Ann".
            nameEdit.setText(newName);
            return false;
        }
        return true;
    }

    /**
     * A null result counts as failure, just like false. On success the user goes back to home and
     * this activity finishes; on failure they stay with a toast.
     */
    private void onDeleteResult(Context context, Boolean success) {
        if (success != null && success) {
            AppLog.logDebug(TAG, "deleteProfile successful, returning to home screen");
            UiHelper.goToHomeFromAppCompat(this);
            finish();
        } else {
            AppLog.logWarning(TAG, "Failed to delete user");
            CircleUtils.reportCrash(new Exception("Failed to delete user"));
            Toast.makeText(context, R.string.toast_failedtodeleteuser, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The outcome of PhotoOptionsActivity (photo chosen, rotated, or cleared) comes back to
     * onActivityResult under REQUEST_IMAGE.
     */
    private void onPhotoClick(View v) {
        Intent iPhotoOptions = new Intent();
        iPhotoOptions.setClass(this, PhotoOptionsActivity.class);
        startActivityForResult(iPhotoOptions, REQUEST_IMAGE);
    }

    private void onDeleteClick(View v) {
        confirmDelete();
    }

    private void onSaveClick(View v) {
        saveName();
    }

    /**
     * Runs only on user toggles, because onCreate sets the initial state with the listener
     * detached.
     */
    private void onSelfManageChanged(CompoundButton buttonView, boolean isChecked) {
        AppLog.logDebug(TAG, "mEnableSwitchListener onCheckedChanged isChecked = " + isChecked);

        setSelfManaged(isChecked);
        updateManageVisibility();
    }

    private void onManageVpnClick(View v) {
        openVpnExplanation();
    }

    private void onManageDeviceClick(View v) {
        showManageDeviceAlert();
    }

    /**
     * Besides toggling the manage row, this logs the profile type to analytics and persists the
     * flag through SelfManageUtils. Because of that, onCreate sets the row's visibility directly
     * instead of calling here.
     */
    private void updateManageVisibility() {
        final Context context = this.getApplicationContext();

        if (selfManaged) {
            manageContainer.setVisibility(View.VISIBLE);
            AppEventLogger.INSTANCE.trackProfileTypeSelected(context, "Parent Profile");
        } else {
            manageContainer.setVisibility(View.GONE);
            AppEventLogger.INSTANCE.trackProfileTypeSelected(context, "Kid Profile");
        }

        SelfManageUtils.setSelfManageProfile(
                this.getApplicationContext(), selfManaged);
    }

    /**
     * Shows the first character of the untrimmed text, so "Ann" shows "A"; empty or null text
     * clears the initial.
     */
    private void updateInitial(CharSequence newText) {
        if (newText != null && newText.length() > 0) {
            profileInitial.setText(newText.toString().substring(0, 1));
        } else {
            profileInitial.setText("");//clear text
        }
    }

    /**
     * Hides the letter initial when the cache holds a photo for this pid, or when the pid is "0";
     * otherwise the initial is shown.
     */
    private void updateAvatar(CircleProfile profile) {
        UiHelper.setProfileAvatar(this, profilePhoto,
                0, 0, 0, 0);

        CacheMediator cache = CacheMediator.getInstance();
        boolean hidePhotoInitial = cache.getCachedPhotoBitmap(profile.getPid()) != null;
        if (hidePhotoInitial || profile.getPid().equals("0"))
            profileInitial.setVisibility(View.INVISIBLE);
        else
            profileInitial.setVisibility(View.VISIBLE);
    }

    /**
     * A null bitmap shows the placeholder background and brings the initial back. A non-null
     * bitmap clears the cached photo, stores the bitmap on the profile and draws it. Photo bytes
     * are not touched here; callers set them.
     */
    private void applyPhoto(Bitmap modifiedBitmap) {
        Context applicationContext = this.getApplicationContext();
        CircleProfile profile = CircleProfile.getEditableInstance(applicationContext);

        if (modifiedBitmap == null) {
            profilePhoto.setImageResource(R.drawable.homeavatarbg_unpaused);
            profileInitial.setVisibility(View.VISIBLE) ;
        } else {
            CacheMediator.getInstance().clearCachedPhotoForProfile(profile);
            profile.setPhotoBitmap(modifiedBitmap);
            UiHelper.setProfilePhoto(this, profile,
                    modifiedBitmap, profilePhoto);
            profileInitial.setVisibility(View.INVISIBLE);
        }
    }

    private void setupListeners() {
        // Listeners are attached after onCreate has filled the name field, so that initial setText
        // does not trigger the TextWatcher.
        nameEdit.setEnabled(true);

        /*
         * Edit Photo listener
         */
        editPhotoLabel.setOnClickListener(this::onPhotoClick);

        /*
         * Delete Profile listener
         */
        deleteButton.setOnClickListener(this::onDeleteClick);

        /*
         * Edit Text listener
         */
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field clears it when it still holds the default name string,
                // compared trimmed and ignoring case.
                String defStr = getString(R.string.name).trim();
                String etStr = nameEdit.getText().toString().trim();
                AppLog.logDebug(TAG, "mETName onClick defStr=" + defStr + ", etStr=" + etStr);
                if(defStr.equalsIgnoreCase(etStr)) {
                    nameEdit.setText(R.string.empty);
                }
            }
        });

        /*
         * Edit Text listener - enter
         */
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                AppLog.logDebug(TAG, "mETName onEditorAction");

                // Validation runs on every editor action, but only IME_ACTION_DONE is consumed and
                // hides the keyboard. This path does not save; saving happens only through the
                // done view or the dialog.
                String nameStr = nameEdit.getText().toString().trim();
                if (!validateName(nameStr)) {
                    return false;
                }

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Context context = EditProfileActivity.this.getApplicationContext();
                    UiHelper.hideKeyboard(context, nameEdit);
                    return true;
                }
                return false;
            }
        });

        /*
         * Edit Text listener - to manage the Save button
         */
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke recomputes the done button's visibility and the letter initial.
                updateSaveButton();
                updateInitial(s);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    private void updateSaveButton() {
        CircleProfile profile = CircleProfile.getEditableInstance(
                getApplicationContext());
        String nameStr = nameEdit.getText().toString().trim();

       // The done button is hidden only when nothing is dirty and the trimmed text equals the
       // stored name. For example, stored "Ann" with typed " Ann " hides it, while "Anna" shows
       // it.
       if (!isDirty() && profile.getName().equals(nameStr)) {
            doneView.setVisibility(View.GONE);
        } else {
            doneView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns early, before dirty is set, so backing out of the photo
        // picker leaves the screen clean.
        if (resultCode == RESULT_CANCELED) {
            AppLog.logDebug(TAG, "Request code canceled: " + requestCode);
            return;
        }

        Context applicationContext = this.getApplicationContext();
        // Set before the switch, so any other result code, even for an unhandled request code,
        // marks the screen as changed.
        setDirty(true);

        switch (requestCode) {

            // Request code 28 hands straight off to finishSync.
            case 28:
                this.finishSync();
                break;

            case REQUEST_IMAGE:
                if (resultCode == Constants.REQUEST_RESULT_CODE.PHOTOCHOSEN.value()) {
                    if (data == null) {
                        AppLog.logWarning(TAG, "Received RESULTCODE_PHOTOCHOSEN null data");
                        break;
                    }
                    Uri selectedImage = data.getData();
                    AppLog.logDebug(TAG, "onActivityResult selectedImage=" + selectedImage);

                    // Glide decodes and circle-crops the image asynchronously. updateSaveButton at
                    // the end of this case runs before the image is ready, but dirty is already
                    // true so the button shows. A failed load only logs, and the profile keeps its
                    // previous photo.
                    Glide.with(this)
                            .asBitmap()
                            .load(selectedImage)
                            .circleCrop()
                            .placeholder(R.drawable.homeavatarbg_unpaused)
                            .into(new UiHelper.EmptyImageTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(
                                        Bitmap resource, Transition<? super Bitmap> transition) {
                                    AppLog.logDebug(TAG, "onResourceReady");
                                    // The bytes are what the profile sync uploads.
                                    CircleProfile.getEditableInstance(applicationContext)
                                            .setPhotoData(UiHelper.bitmapToJpegBytes(resource));
                                    applyPhoto(resource);
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    AppLog.logDebug(TAG, "onLoadFailed: " + errorDrawable);
                                }
                            });
                } else if (resultCode == Constants.REQUEST_RESULT_CODE.ROTATECHOSEN.value()) {
                    AppLog.logDebug(TAG, "OnActivityResult RESULTCODE_ROTATEPHOTO");
                    CircleProfile profile =
                            CircleProfile.getEditableInstance(applicationContext);
                    // Re-encodes the bitmap already held on the editable profile, so the stored
                    // JPEG bytes match what is displayed.
                    Bitmap modifiedBitmap = profile.getPhotoBitmap();
                    byte[] modifiedBytes = UiHelper.bitmapToJpegBytes(modifiedBitmap);
                    if (modifiedBytes == null)
                        AppLog.logWarning(TAG, "updating bmp with null data array");
                    profile.setPhotoData(modifiedBytes);
                    applyPhoto(modifiedBitmap);
                } else if (resultCode == RESULT_OK) {
                    AppLog.logDebug(TAG, "onActivityResult RESULT_OK");

                    CircleProfile profile =
                            CircleProfile.getEditableInstance(applicationContext);
                    // This result clears the photo: the bitmap is rebuilt from null data and the
                    // placeholder is shown.
                    profile.setBitmapFromPhotoData(applicationContext, null);
                    applyPhoto(null);
                }
                // Runs only for REQUEST_IMAGE, after whichever branch matched.
                updateSaveButton();
        }
    }

    @Override
    public void onBackPressed() {
        AppLog.logDebug(TAG, "onBackPressed");
        CircleProfile profile = CircleProfile.getEditableInstance(
                getApplicationContext());
        String nameStr = nameEdit.getText().toString().trim();

        // While a sync is running, back goes straight to the default behaviour without offering
        // the save dialog.
        if ((isDirty() || !profile.getName().equals(nameStr)) && !syncHelper.isRunning()) {
            confirmDiscardChanges();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context applicationContext = this.getApplicationContext();
        CacheMediator cache = CacheMediator.getInstance();
        CircleProfile profile;

        // On recreation, the profile is looked up in the cache by the saved id, and dirty is
        // forced to true because this path cannot tell whether earlier edits were pending. The
        // snapshot bitmap is decoded from the saved bytes.
        if (savedInstanceState != null) {
            String profileId = savedInstanceState.getString(STATE_PROFILE_ID);
            profile = cache.getCachedProfile(profileId);
            setDirty(true);

            byte[] bitmapData = savedInstanceState.getByteArray(STATE_PHOTO_DATA);
            photoData = bitmapData;
            if (bitmapData != null) {
                photoBitmap = BitmapFactory.decodeByteArray(
                        bitmapData, 0, bitmapData.length);
            }
        } else {
            //Get a profile to edit.
            profile = CircleProfile.getEditableInstance(applicationContext);
            setDirty(false);

            // On a fresh start, the snapshot is the cached photo for this pid, plus its JPEG
            // encoding for use in saved state.
            photoBitmap = cache.getCachedPhotoBitmap(profile.getPid());
            photoData = UiHelper.bitmapToJpegBytes(photoBitmap);
        }

        profilePhoto = (ImageView)findViewById(R.id.imgEditProfilePhoto);
        profileInitial = (TextView) findViewById(R.id.txtProfileInitial);
        // The restored or fetched profile drives the initial, background and avatar, while the
        // name field below always reads from the editable instance.
        profileInitial.setText(profile.getInitial());
        int bgResId = profile.getPhotoBgResIdForAgeCategory();
        profilePhoto.setBackgroundResource(bgResId);
        profilePhoto.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        editPhotoLabel = (TextView) findViewById(R.id.txtEditPhoto);
        editPhotoLabel.setText(R.string.editphoto);

        deleteButton = (Button) findViewById(R.id.btnEditDelete);
        nameEdit = (EditText) findViewById(R.id.etProfileName);
        selfManageSwitch = (SwitchCompat) findViewById(R.id.selfManageToggle);
        manageContainer = (ViewGroup) findViewById(R.id.manageContainer);

        nameEdit.setText(CircleProfile.getEditableInstance(applicationContext).getName());

        // The shared layout's next button is not used on this screen.
        Button addDoneButton = (Button) findViewById(R.id.btnEditNext);
        addDoneButton.setVisibility(View.GONE);

        // The done view starts hidden and is shown by updateSaveButton once a change exists.
        doneView.setVisibility(View.GONE);
        doneView.setOnClickListener(this::onSaveClick);

        //set self-manage switch to correct value
        selfManaged = SelfManageUtils.isSelfManageProfile(
                this.getApplicationContext());

        checkedListener = this::onSelfManageChanged;

        selfManageSwitch.setOnCheckedChangeListener(checkedListener);

        // With a stored self-manage device id, the manage row explains device management; without
        // one, it opens the VPN explanation.
        if (SelfManageUtils.getSelfManageDeviceId(applicationContext) != null) {
            manageContainer.setOnClickListener(this::onManageDeviceClick);
        } else {
            manageContainer.setOnClickListener(this::onManageVpnClick);
        }

        //set the initial state without triggering the listener
        selfManageSwitch.setOnCheckedChangeListener(null);
        setSelfManaged(selfManaged);
        selfManageSwitch.setOnCheckedChangeListener(checkedListener);

        // Visibility is set directly here, so opening the screen neither logs analytics nor
        // rewrites the self-manage flag.
        if (selfManaged) {
            manageContainer.setVisibility(View.VISIBLE);
        } else {
            manageContainer.setVisibility(View.GONE);
        }

        updateAvatar(profile);
        // Called last, after every view field has been assigned, because the listeners use them.
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        AppLog.logError(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AppLog.logError(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Delete and edit photo options are not shown for the profile with id "0"
        CircleProfile profile = CircleProfile.getEditableInstance(
                this.getApplicationContext());
        // Runs on every resume, but only ever hides the two views; nothing here shows them again.
        if ("0".equals(profile.getPid())) {
            editPhotoLabel.setVisibility(View.GONE) ;
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppLog.logError(TAG, "onSaveInstanceState");

        CircleProfile profile = CircleProfile.getEditableInstance(
                this.getApplicationContext());
        String id = profile.getPid();
        AppLog.logDebug(TAG, "onSaveInstanceState Saving profile id to restore later " + id);
        outState.putString(STATE_PROFILE_ID, id);
        // Saves the opening snapshot bytes, not the photo currently being edited, so Don't Save
        // after recreation still restores the original photo.
        outState.putByteArray(STATE_PHOTO_DATA, photoData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        AppLog.logError(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected List<Task<Boolean>> createSyncTasks(Context appContext) {
        // Supplies the task list that the inherited sync runs when startProfileSync is called.
        return SyncManager.getProfileTasks(appContext);
    }

    @Override
    protected boolean shouldDisableBgRefresh() {
        return true;
    }

    @Override
    protected void finishSync() {
        super.finishSync();
    }
}
