/*
 * Holds the overall state of the circle, mostly as string fields: name, mode, enabled, locked,
 * debug, coppa state, timezone and platform database version. It also holds a default profile
 * number and two notification collections. Most setters store their input as given. setMode also
 * pushes the paused state to ProfileRepository when a context is supplied, and
 * setPlatformsDbVersion filters out blank or "null" values. The constructor creates the
 * notification list and map, and their getters return them directly, so callers share them.
 */
package com.telleria.circlehome.model;

import android.content.Context;

import com.telleria.circlehome.repositories.ProfileRepository;
import com.telleria.circlehome.utils.AppLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class OverallCircleStatus implements Serializable {
	private String mCircleName = null;
	private String mMode = null;
	private String mEnabled = null;
	private String mLocked = null;
	private String mDebugEnabled = null;
	private String mCoppaState;
	/**
	 * Starts at 1; isDefaultAssignedProfileHome reports true only when it is 0.
	 */
	private int mDefaultAssignedProfile = Integer.valueOf("1");
	private String mTimezone = null;
	private String mPlatformsDbVersion = null;
	private ArrayList<String> mActiveNotifications;
	private HashMap<String, String> mAvailableNotifications;

    private static final long serialVersionUID = OverallCircleStatus.class.getCanonicalName().hashCode();
    private static final String LOG_TAG = OverallCircleStatus.class.getCanonicalName();

	public OverallCircleStatus() {
	    this.mCircleName = null;
	    this.mMode = null;
	    this.mEnabled = null;
	    this.mLocked = null;
	    this.mDebugEnabled = null;
        this.mDefaultAssignedProfile = Integer.valueOf("1");
        this.mTimezone = null;
		this.mPlatformsDbVersion = null;
		this.mActiveNotifications = new ArrayList<String>();
		this.mAvailableNotifications = new HashMap<String, String>();
	}

	/**
	 * Keeps the list free of duplicates; adding an id that is already present does nothing.
	 */
	public void addActiveNotificationId(String id) {
		if (!mActiveNotifications.contains(id)) {
			this.mActiveNotifications.add(id);
		}
	}

	/**
	 * A repeated id replaces the earlier timestamp.
	 */
	public void addAvailableNotificationId(String id, String timestamp) {
		this.mAvailableNotifications.put(id, timestamp);
	}

	public void clearActiveNotificationIds() {
		this.mActiveNotifications.clear();
	}

	public void clearAvailableNotificationIds() {
		this.mAvailableNotifications.clear();
	}

	public ArrayList<String> getActiveNotifications() {
		return mActiveNotifications;
	}

	public HashMap<String, String> getAvailableNotifications() {
		return mAvailableNotifications;
	}
	public String getCircleName() {
		return mCircleName;
	}
	public String getCoppaState() {
		return this.mCoppaState;
	}
	/**
	 * Replaces a null value with an empty string on first read, so this never returns null.
	 */
	public String getDebugEnabled() {
		if (mDebugEnabled == null) {
			mDebugEnabled = "";
		}
		return this.mDebugEnabled;
	}
	public int getDefaultAssignedProfile() {
		return this.mDefaultAssignedProfile;
	}

	public String getEnabled() {
		return this.mEnabled;
	}
	public String getLocked() {
		return this.mLocked;
	}
	public String getMode() {
		return this.mMode;
	}
	public String getPlatformsDbVersion() {
		return this.mPlatformsDbVersion;
	}
	public String getTimezone() {
		return this.mTimezone;
	}
	public boolean isCoppaAgreed() {
		String cs = getCoppaState();
		if (cs != null && "agreed_or_na".equalsIgnoreCase(cs)) {
			return true;
		}
		return false;
	}
	/**
	 * Both recognised answers count as complete and are compared ignoring case; a null or any
	 * other state is incomplete.
	 */
	public boolean isCoppaComplete() {
		String cs = getCoppaState();
		if (cs != null && ("agreed_or_na".equalsIgnoreCase(cs) || "not_agreed".equalsIgnoreCase(cs))) {
			return true;
		}
		return false;
	}

    public boolean isDefaultAssignedProfileHome() {
        return (mDefaultAssignedProfile == Integer.valueOf("0"));
    }

	/**
	 * Returns false when the mode is null, since equalsIgnoreCase treats a null argument as
	 * unequal.
	 */
	public Boolean isPaused() {
		return "Pause".equalsIgnoreCase(this.mMode);
	}

	public void setCircleName(String mCircleName) {
		this.mCircleName = mCircleName;
	}

	public void setCoppaState(String coppaState) {
		this.mCoppaState = coppaState;
	}
	public void setDebugEnabled(String enable) {
		this.mDebugEnabled = enable;
	}
	public void setDefaultAssignedProfile(int defaultAssignedProfile) {
		this.mDefaultAssignedProfile = defaultAssignedProfile;
	}

	public void setEnabled(String enabled) {
		this.mEnabled = enabled;
	}
	public void setLocked(String locked) {
		this.mLocked = locked;
	}
	/**
	 * With a null context the mode is only stored and the repository is not told.
	 */
	public void setMode(String mode, Context ctx) {
		this.mMode = mode;
		if (ctx != null) {
			ProfileRepository.Companion.updateOverallMode(ctx, isPaused());
		}
	}
	public void setPlatformsDbVersion(String platformsDbVersion) {
		// Blank input, null, or the text "null" in any case leaves the previous version in place.
		// Otherwise the trimmed lowercase form is stored, so " V12 " becomes "v12".
		if (platformsDbVersion == null || platformsDbVersion.trim().isEmpty()) {
			AppLog.logDebug(LOG_TAG, "setPlatformsDbVersion tried to set invalid version");
			return;
		}
		String version = platformsDbVersion.trim().toLowerCase();
		if (version.equalsIgnoreCase("null")) {
			AppLog.logDebug(LOG_TAG, "setPlatformsDbVersion tried to set invalid version=\"null\"");
			return;
		}
		this.mPlatformsDbVersion = version;
	}
	public void setTimezone(String timezone) {
		this.mTimezone = timezone;
	}
}
