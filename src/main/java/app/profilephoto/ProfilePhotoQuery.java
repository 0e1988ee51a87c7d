/*
 * Loads one profile photo from a JSON response and counts the query off a pending total kept in
 * the listener's data. configure must run first to supply the listener, profile and context.
 * onJsonResponse then decodes the base64 "photo" field, drops the profile's cached photo, stores
 * the new bytes and builds a round drawable. The success path and the handled failures each
 * decrement the listener's Integer data once, and the listener's onSuccess fires when that count
 * reaches zero or below.
 */
package app.profilephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.net.AuthAwareCallback;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.DefaultValues;
import com.telleria.circlehome.utils.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the configure method before use
 */
public class ProfilePhotoQuery extends AuthAwareCallback {
	private static final String TAG = "j5.a";
	
	/** Listener for handling data */
	private ResultCallback syncListener;
	private final Object lock = new Object();
	private CircleProfile profile;
	private Context context2;

	public ProfilePhotoQuery(Context context) {
		super(context);
		syncListener = null;
		profile = null;
	}

	/**
	 * Checks if the operation has finished, notifying the listener if so.
	 */
	private void checkAndNotifyFinished() {
		int remaining;
		synchronized(lock) {
			// The listener's data must already hold an Integer; e.g. 3 becomes 2 here, and the
			// call that brings it to 0 or below reports completion.
			remaining = ((Integer)syncListener.getData()).intValue() - 1;
			syncListener.setData(remaining);
			AppLog.logDebug(TAG, "checkAndNotifyFinished remaining=" + remaining);
		}
		// Tested on the local copy outside the lock, so onSuccess runs without holding it.
		if (remaining <= 0) {
			AppLog.logDebug(TAG, "Finished syncing uncached photos");
			syncListener.onSuccess("Finished syncing uncached photos");
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void onError(Exception e) {
		AppLog.logDebugWithThrowable(TAG, "query user photo response exception: ", e);
		// A failed request still counts as done, so the total can still reach zero.
		if (syncListener != null) {
			checkAndNotifyFinished();
		}
		
	}

	/** {@inheritDoc} */
	@Override
	public void onJsonResponse(JSONObject response) {
		try {
			String base64Str = response.getString("photo");
			AppLog.logDebug(TAG, "base64Str=" + base64Str);
			byte[] bits = null;
			try {
				bits = Base64.decode(base64Str, DefaultValues.getDefaultValue());
			} catch (IllegalArgumentException e) {
				AppLog.logWarningWithThrowable(TAG, "Error decoding base64 from query", e);
				checkAndNotifyFinished();
				return;
			}
			CacheMediator.getInstance().clearCachedPhotoForProfile(profile);
			Bitmap temp = BitmapFactory.decodeByteArray(bits, 0, bits.length);
			profile.setBitmapFromPhotoData(context2, bits);
			UiHelper.makeRoundProfileDrawable(context2, temp, profile);
		} catch (JSONException e) {
			AppLog.logDebugWithThrowable(TAG, "Exception getting photo base 64 encoded string from response", e);
		}
		checkAndNotifyFinished();
	}
	
	/**
	 * Returns this so the configured query can be handed straight on as the request callback.
	 */
	public AuthAwareCallback configure(Context context, ResultCallback listener, CircleProfile profile) {
		this.syncListener = listener;
		this.profile = profile;
		this.context2 = context;
		return this;
	}

}
