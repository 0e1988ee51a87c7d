/*
 * Filter entry that extends a category with an age visibility list, a default-off list, time
 * limits, a description, a state string, and enabled, hidden and on-request flags. The age checks
 * turn labels into ordered numbers, either through AgeLevel or as positions in
 * Constants.ageGroups. They then compare those numbers to decide whether the entry applies to an
 * age, or starts off for it. The state is held as text and read without regard to case by isOn,
 * isOff and isUnmanaged.
 */
package com.telleria.circlehome.filter.model;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.core.util.Validation;

import java.util.List;
import java.util.Locale;

public class FilterSetting extends CategoryInfo {

	private static final String TAG = FilterSetting.class.getCanonicalName();

	/**
	 * Holds age labels such as "Kid" or the marker "OnRequest". No entry may be null, because the
	 * checks call trim or equalsIgnoreCase on each one.
	 */
	protected String[] mVisibleFor;
	protected String[] mDefaultOffFor;
	protected String mTimeLimits;
	protected String mDescription;
	protected String mState;
	protected boolean mEnabled;
	protected boolean mHidden = false;
	protected boolean mOnRequest = false;

	/**
	 * The entry starts enabled with state "On"; the arrays, time limits and description stay null.
	 */
	public FilterSetting() {
		super();
		mId = -1;
		mEnabled = true;
		mState = "On";
		mHidden = false;
		mOnRequest = false;
	}

	/**
	 * Simple function to check if a String array contains a given String.
	 * 
	 * @param array
	 * @param query
	 * @return true if array contains query
	 */
	private boolean containsValue(String[] array, String query) {
		// Both sides are trimmed and case is ignored, so " teen " matches "Teen". The query must
		// be non-null whenever the array is non-null.
		boolean contains = false;
		if (array != null) {
			query = query.trim();
			for (String s : array) {
				if (s.trim().equalsIgnoreCase(query)) {
					contains = true;
				}
			}
		}
		return contains;
	}

	/**
	 * Two settings are equal when their id, view type and exact state text match. Case matters
	 * here, unlike in isOn, and the name and flags are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FilterSetting)) {
			return false;
		} else {
			FilterSetting fSetting = (FilterSetting) o;
			return (mId == fSetting.mId)
					&& (mState.equals(fSetting.mState))
					&& (getViewType() == fSetting.getViewType());
		}
	}

	public String[] getDefaultOffFor() {
		return mDefaultOffFor;
	}

	public String getDescription() {
		return mDescription;
	}

	public boolean getEnabled() {
		return mEnabled;
	}

	public boolean getHidden() {
		return mHidden;
	}

	public boolean getOnRequest() {
		return mOnRequest;
	}

	public String getState() {
		return mState;
	}

	public String getTimeLimits() {
		return mTimeLimits;
	}

	public String[] getVisibleFor() {
		return mVisibleFor;
	}

	/**
	 * The hash comes from the toString text, so it changes when the id, name, state or enabled
	 * flag changes.
	 */
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * Checks run in this order: an empty or "None" age gives false; any "OnRequest" label gives
	 * true before the age is parsed; the age must then parse to a known level; finally, at least
	 * one visible-for label must be at or below that level. For example, age "Teen" (2) with
	 * {"Kid"} (1) gives true, while "Kid" with {"Teen"} gives false.
	 */
	public boolean isActionableForAgeLevel(String ageLevel) {
		if (!Validation.isNotEmpty(ageLevel)) {
			AppLog.logDebug(TAG,
					"isActionableForAgeLevel ageLevel null/empty");
			return false;
		}
		if (ageLevel.equalsIgnoreCase("None")) {
			AppLog.logDebug(TAG,
					"isActionableForAgeLevel none age level retval=false");
			return false;
		}
		if (isVisibleOnRequest()) {
			AppLog.logDebug(TAG,
					"isActionableForAgeLevel isVisibleOnRequest retval=true");
			return true;
		}
		String[] visibleFor = getVisibleFor();
		if (visibleFor == null) {
			AppLog.logDebug(TAG,
					"isActionableForAgeLevel visibleFor[] null retval=false");
			return false;
		}
		int ageLevelInt = new AgeLevel(ageLevel).getLevel();
		if (ageLevelInt == -1) {
			AppLog.logDebug(TAG,
					"isActionableForAgeLevel age level unknown retval=false");
			return false;
		}
		AppLog.logDebug(TAG, "isActionableForAgeLevel ageLevelInt=" + ageLevelInt);
		for (int i = 0; i < visibleFor.length; i++) {
			// Labels that do not parse, such as "OnRequest" or ones in the wrong case, become -1
			// and are skipped, not counted as a failure.
			int compLevelInt = new AgeLevel(visibleFor[i]).getLevel();
			AppLog.logDebug(TAG, "isActionableForAgeLevel compLevelInt=" + compLevelInt);
			if (compLevelInt == -1)
				continue;
			if (ageLevelInt >= compLevelInt) {
				AppLog.logDebug(TAG, "isActionableForAgeLevel TRUE ageLevelInt="
						+ ageLevelInt + ", compLevelInt=" + compLevelInt);
				return true;
			}
		}
		return false;
	}

	/**
	 * Works with positions in Constants.ageGroups. With no visible-for list the entry is off.
	 * Otherwise it is off when the level comes before the first visible-for label. A non-empty
	 * default-off list whose first entry is not "None" replaces that result: the entry is then off
	 * when the level is at or before the last default-off label. A level missing from ageGroups
	 * gets -1, which counts as earlier than any label found there.
	 */
	public boolean isDefaultOffForFilterLevel(String filterLevel) {
		List<String> levels = Constants.ageGroups;
		int levelIdx = levels.indexOf(filterLevel);
		boolean defaultOff = (mVisibleFor == null || mVisibleFor.length <= 0)
				|| (levelIdx < levels.indexOf(mVisibleFor[0]));
		if (mDefaultOffFor != null && mDefaultOffFor.length > 0
				&& !"None".equals(mDefaultOffFor[0])) {
			defaultOff = (levelIdx <= levels
					.indexOf(mDefaultOffFor[mDefaultOffFor.length - 1]));
		}
		return defaultOff;
	}

	/**
	 * State matching ignores case, so "off" and "OFF" both count.
	 */
	public boolean isOff() {
		return mState.equalsIgnoreCase("Off");
	}

	public boolean isOn() {
		return mState.equalsIgnoreCase("On");
	}

	public boolean isUnmanaged() {
		return mState.equalsIgnoreCase("Unmanaged");
	}

	/**
	 * True when any visible-for label is one of the four age names, ignoring case. A list of only
	 * "OnRequest" or unknown labels gives false.
	 */
	public boolean isVisibleByDefault() {
		if (mVisibleFor != null) {
			for (int i = 0; i < mVisibleFor.length; i++) {
				String ageLevel = mVisibleFor[i];
				if (ageLevel.equalsIgnoreCase("Pre-K")
						|| ageLevel.equalsIgnoreCase("Kid")
						|| ageLevel.equalsIgnoreCase("Teen")
						|| ageLevel.equalsIgnoreCase("Adult")) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Checks for exact membership, after trimming and ignoring case. Unlike
	 * isActionableForAgeLevel, it does not accept labels for younger ages.
	 */
	public boolean isVisibleForFilterLevel(String filterLevel) {
		if (mVisibleFor == null) {
			return false;
		} else {
			return containsValue(mVisibleFor, filterLevel);
		}
	}

	/**
	 * Returns true when any label equals "OnRequest" ignoring case; a null list gives false.
	 */
	public boolean isVisibleOnRequest() {
		if (mVisibleFor != null) {
			for (int i = 0; i < mVisibleFor.length; i++) {
				String ageLevel = mVisibleFor[i];
				if (ageLevel.equalsIgnoreCase("OnRequest")) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	public void printConstructorCall(int id, String name,
			String[] visibleFor, String[] defaultOffFor, String timeLimits,
			String description) {
		AppLog.logDebug(TAG, "visibleFor = new String[] {");
		AppLog.logDebug(TAG, String.format(Locale.US,
				"FilterSetting(%d, %s, visibleFor, defaultOffFor, %s, %s)",
				mId, mName, mTimeLimits, mDescription));
	}

	public void setDefaultOffFor(String[] defaultOffFor) {
		this.mDefaultOffFor = defaultOffFor;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public void setEnabled(boolean enabled) {
		this.mEnabled = enabled;
	}

	public void setHidden(boolean hidden) {
		this.mHidden = hidden;
	}

	public void setOnRequest(boolean onRequest) {
		this.mOnRequest = onRequest;
	}

	public void setState(String state) {
		this.mState = state;
	}

	public void setTimeLimits(String timeLimits) {
		this.mTimeLimits = timeLimits;
	}

	public void setVisibleFor(String[] visibleFor) {
		this.mVisibleFor = visibleFor;
	}

	/**
	 * This text also feeds hashCode, so changing the format changes every hash.
	 */
	@Override
	public String toString() {
		return String.format(Locale.US, "FilterSetting(%d, %s, %s, %b)", mId,
				mName, mState, mEnabled);
	}

	/* Constructor w/ default State=On */
	public FilterSetting(int mId, String mName, String[] mVisibleFor,
			String[] mDefaultOffFor, String mTimeLimits, String mDescription,
			String mParentCategoryId, int mViewType, boolean enabled,
			boolean hidden, boolean onRequest) {
		// The parameters shadow the fields, so each assignment goes through this. The state starts
		// as "On" for every entry built here.
		super(mId, mName);
		mState = "On";
		this.mVisibleFor = mVisibleFor;
		this.mDefaultOffFor = mDefaultOffFor;
		this.mTimeLimits = mTimeLimits;
		this.mDescription = mDescription;
		this.mViewType = mViewType;
		this.mEnabled = enabled;
		this.mHidden = hidden;
		this.mOnRequest = onRequest;
		try {
			// The parent id arrives as text. Text that is null or not a number makes parseInt
			// throw NumberFormatException, and that is mapped to -1.
			this.mParentCategoryId = Integer.parseInt(mParentCategoryId);
		} catch (NumberFormatException e) {
			this.mParentCategoryId = -1;
		}
	}

	/* Constructor */
	public FilterSetting(int mId, String mName, String mState, boolean enabled) {
		// The four-argument form leaves the visibility lists, time limits and description null,
		// and the hidden and on-request flags at false.
		super();
		this.mId = mId;
		this.mName = mName;
		this.mState = mState;
		this.mEnabled = enabled;
	}

	/* Copy Constructor */
	public FilterSetting(FilterSetting setting) {
		// The copy shares the same arrays, parent object and child list as the source; none of
		// them is cloned.
		super(setting);
		this.mVisibleFor = setting.mVisibleFor;
		this.mDefaultOffFor = setting.mDefaultOffFor;
		this.mTimeLimits = setting.mTimeLimits;
		this.mDescription = setting.mDescription;
		this.mState = setting.mState;
		this.mEnabled = setting.mEnabled;
		this.mHidden = setting.mHidden;
	}
}
