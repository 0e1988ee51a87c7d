/*
 * Runs the Android photo flows for an activity: asking for storage and camera permission, opening
 * a gallery chooser or the camera app, and turning their results into a result for the hosting
 * activity. The camera path creates a temp file and saves its content URI under "lastTargetUri" in
 * the SecureStore. handleActivityResult later reads that key back and attaches it to the returned
 * intent, so launchCamera must run before a TAKEPHOTO result arrives. Subclasses supply
 * onPhotoCaptured and onPhotoCancelled.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import logging.Logger;
import app.storage.SecureStore;

import com.tornevan.circle.R;
import com.tornevan.common.Constants;

import java.io.File;
import java.io.IOException;

/**
 * Base class for launching camera app, picking photo, etc.
 */
public abstract class BasePhotoHandler {

    private static final String TAG = "ne.a";
    protected Context context;
    protected Activity activity;
    protected SecureStore settings;

    public abstract void onPhotoCaptured();
    public abstract void onPhotoCancelled();

    public BasePhotoHandler(Context context, Activity activity, SecureStore settings) {
        this.context = context;
        this.activity = activity;
        this.settings = settings;
    }

    /**
     * Returns the given intent, or a new one when it is null. Its data is set to lastTargetUri
     * only when the intent has no data of its own, so a URI already present, such as one from the
     * chooser, wins. When both are null, the result carries no data.
     */
    protected Intent attachTargetUri(Intent data, String lastTargetUri) {
        Logger.debug(TAG, "attachTargetURIToResultIntent lastTargetUri=" + lastTargetUri);
        if(data == null) {
            data = new Intent();
        }
        if(data.getData() == null && lastTargetUri != null) {
            data.setData(Uri.parse(lastTargetUri));
        }
        Logger.debug(TAG, "attachTargetURIToResultIntent data=" + data);
        return data;
    }

    /*
     * check for/request runtime permission to access/write photo to storage
     */
    public boolean checkPermission() {
        int permissionCheckWS = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheckCamera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        boolean havePermission = true;

        // permission NOT already been granted
        boolean havePermissionWS = permissionCheckWS == PackageManager.PERMISSION_GRANTED;
        boolean havePermissionCamera = permissionCheckCamera == PackageManager.PERMISSION_GRANTED;
        // A missing grant for either permission triggers a request for both, and the method
        // returns false at once. The user's answer arrives later under request code
        // GRANTPERMISSION, so the caller has to retry the photo action after that.
        if (!havePermissionWS || !havePermissionCamera) {
            Logger.debug(TAG, "checkPermission currently not granted");
            havePermission = false;
            // The explanation toast depends only on the storage permission's rationale flag; the
            // camera permission's flag is not checked.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Logger.debug(TAG, "checkPermission toasting rationale");
                //show an explanation
                Toast.makeText(context, R.string.toast_grantphotopermission, Toast.LENGTH_LONG).show();
            }
            Logger.debug(TAG, "checkPermission requesting permission");
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    Constants.REQUEST_RESULT_CODE.GRANTPERMISSION.value());
        } else {
            Logger.debug(TAG, "checkPermission currently granted");
        }
        return havePermission;
    }

    /*
     * launch photo chooser
     */
    public void launchPhotoChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), Constants.REQUEST_RESULT_CODE.CHOOSEPHOTO.value());
    }

    /*
     * handle result from launching the camera app or the photo chooser
     */
    public void handleActivityResult(String tag, int reqCode, int resultCode, Intent data) {
        // An empty intent stands in for a null result, so the getData checks and attachTargetUri
        // below need no null handling.
        if(data == null) {
            data = new Intent();
            data.setData(null);
        }
        // This is read before branching because, for TAKEPHOTO, the stored URI is the only record
        // of where the camera wrote the photo.
        String lastTargetUri = settings.getValue("lastTargetUri");
        Logger.debug(tag, "Setting new photo data=" + data + ",reqCode=" + reqCode + ",resultCode=" + resultCode + ", lastTargetUri=" + lastTargetUri);
        // Both success branches reply with PHOTOCHOSEN and finish the activity. A result that is
        // not RESULT_OK, or any other request code, falls through and leaves the activity open.
        if(resultCode == Activity.RESULT_OK && reqCode == Constants.REQUEST_RESULT_CODE.TAKEPHOTO.value()) {
            // attach last captured photo URI to data for returning to caller
            data = attachTargetUri(data, lastTargetUri);
            Logger.debug(tag, "onActivityResult photo taken. uri=" + lastTargetUri);
            Logger.debug(tag, "onActivityResult data=" + data.getData());
            activity.setResult(Constants.REQUEST_RESULT_CODE.PHOTOCHOSEN.value(), data);
            activity.finish();
        } else if (resultCode == Activity.RESULT_OK && reqCode == Constants.REQUEST_RESULT_CODE.CHOOSEPHOTO.value()) {
            // A picked URI is saved over any earlier camera URI. If the chooser returned no data,
            // the previously stored value is used instead.
            if(data.getData() != null) {
                lastTargetUri = data.getData().toString();
                settings.storeValue("lastTargetUri", lastTargetUri);
                Logger.debug(tag, "onActivityResult uri from result " + lastTargetUri);
            }
            Logger.debug(tag, "onActivityResult photo chosen. " + lastTargetUri);

            // This only logs; execution continues, and the result intent then carries no data.
            if (lastTargetUri == null) {
                Logger.warn(tag, "onActivityResult null uri!");
            }

            // attach last chosen photo URI to data for returning to caller
            data = attachTargetUri(data, lastTargetUri);
            activity.setResult(Constants.REQUEST_RESULT_CODE.PHOTOCHOSEN.value(), data);
            activity.finish();
        }
    }

    /*
     * create file for camera, launch camera app via takePictureIntent
     */
    public void launchCamera() {
        // This keeps only the last three digits of the time in milliseconds, 0 to 999; for
        // example, 123456 becomes "456". createTempFile adds its own random part to the name.
        String nowMillis = String.valueOf(System.currentTimeMillis() % 1000);
        String imageFileName = "photo_" + nowMillis;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image;
        boolean storageExceptionThrown = false;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException ex) {
            Logger.error(TAG, "Error creating URI for new photo in " + storageDir, ex);
            image = null;
            storageExceptionThrown = true;
        }
        // Falls back to the app-specific Pictures directory after the shared one fails. A second
        // failure returns without launching the camera.
        if(storageExceptionThrown) {
            // fall back to the app's own pictures directory
            storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            try {
                image = File.createTempFile(imageFileName, ".jpg", storageDir);
            } catch (IOException ex) {
                Logger.error(TAG, "Error creating URI for photo in " + storageDir, ex);
                return;
            }
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Logger.debug(TAG, "Print resolveActivity: " + takePictureIntent.resolveActivity(context.getPackageManager()));
        // If no installed app handles IMAGE_CAPTURE, nothing is launched and lastTargetUri is not
        // updated.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            Logger.info(TAG, "Constants.FILEPROVIDER_PHOTO=com.tornevan.circle.circlecommon.photo.provider");
            // FileProvider turns the file into a content URI. The authority string must match a
            // provider declared in the manifest.
            Uri photoURI = FileProvider.getUriForFile(context, "com.tornevan.circle.circlecommon.photo.provider", image);
            // The URI is saved before launching so that handleActivityResult can attach it when
            // the TAKEPHOTO result comes back.
            settings.storeValue("lastTargetUri", photoURI.toString());
            Logger.debug(TAG, "temp photo uri: " + Uri.parse(settings.getValue("lastTargetUri")));
            // EXTRA_OUTPUT tells the camera app to write the full-size image to this URI.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(settings.getValue("lastTargetUri")));
            activity.startActivityForResult(takePictureIntent, Constants.REQUEST_RESULT_CODE.TAKEPHOTO.value());
            // caller must check for TAKEPHOTO in onActivityResult
        }
    }
}
