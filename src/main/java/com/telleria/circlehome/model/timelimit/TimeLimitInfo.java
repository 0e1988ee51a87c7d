/*
 * Holds one category's time limit: minutes, a display label and a days string, on top of the
 * CategoryInfo fields. The minutes and the label are always set together. setTimeLimit looks the
 * label up from a minute value, and setTimeLimitByNpIdx gets both from a picker index;
 * getTimeLimitNPIdx maps the minutes back to an index through TimeLimitUtils. A minute value of -1
 * means no limit, and the label getter then hides the stored label.
 */
package com.telleria.circlehome.model.timelimit;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.filter.model.CategoryInfo;
import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.TimeLimitUtils;

public class TimeLimitInfo extends CategoryInfo {

	private static final String LOG_TAG = TimeLimitInfo.class.getCanonicalName();
	/**
	 * Derived from the hash of the canonical class name, so renaming or moving the class changes
	 * the serialized form's id.
	 */
	private static final long serialVersionUID = LOG_TAG.hashCode();
	
	// -1 = no time limit
	private int mTimeLimit = -1;
	private String mTimeLimitStr;
	private String mTimeLimitDaysStr;
	
	/**
	 * A new instance has no limit, because mTimeLimit starts at -1; the id and time-limit id get
	 * fixed placeholder values.
	 */
	public TimeLimitInfo() {
		mId = -2;
		mTimeLimitId = "-1";
	}

	@Override
	public String toString() {
		return "TimeLimitInfo: getName: " + getName() 
				+ " getTimeLimitStr: " + getTimeLimitStr() + " getId: " + getId() + " getParentCatId: " + getParentCatId()
				+" getTimeLimitId: "+ getTimeLimitId() + " getTimeLimitDaysStr: " + getTimeLimitDaysStr();
	}
	
	public boolean isWeekday() {
		boolean isWeekday = false;
		
		if(mTimeLimitDaysStr==null)	{
			isWeekday = true;
		} else {
			// A blank days string counts as weekdays after trimming, but the "weekdays" match does
			// not trim, so " weekdays " only passes when the trimmed text is empty, which it is
			// not.
			isWeekday = isWeekday | mTimeLimitDaysStr.trim().isEmpty();
			isWeekday = isWeekday | "weekdays".equalsIgnoreCase(mTimeLimitDaysStr);
		}
		AppLog.logDebug(LOG_TAG, toString() + " isWeekday? " + isWeekday);
		
		return isWeekday;
	}
	
	public boolean isAppTimeLimit() {
		return UiHelper.isInRangeB(mId);
	}
	
	public boolean isTotalTimeLimit() {
		return "T".equalsIgnoreCase(getTimeLimitId());
	}
	
	public int getTimeLimitNPIdx() {
		return TimeLimitUtils.getIndexForValue(mTimeLimit);
	}

	public String getTimeLimitStr() {
		
		// Returns "" whenever minutes is -1, even if a label is stored, so callers never show a
		// label for "no limit".
		return getTimeLimitMinutesInt()==-1 ? "" : mTimeLimitStr;
	}
	
	public void setTimeLimit(int timeLimit)
	{
		// Only values above Constants.maxMinutes are replaced by -1; the label below is then
		// looked up for the corrected value.
		if(timeLimit > Constants.maxMinutes) {
			AppLog.logWarning(LOG_TAG, "setTimeLimit invalid value="+timeLimit);
			timeLimit = -1;
		}
		
		mTimeLimit = timeLimit;
		mTimeLimitStr = Constants.minuteLabelMap.get(timeLimit);
		
		AppLog.logDebug(LOG_TAG, "setTimeLimit timeLimit=" + mTimeLimit + ", str=" +mTimeLimitStr);
	}
	
	public void setTimeLimitByNpIdx(int idx) {
		// An index above minuteValues.length becomes -1. Labels are read at idx+1, so index -1
		// takes labels[0] and index 0 takes labels[1].
		if(idx > Constants.minuteValues.length) {
			AppLog.logWarningWithThrowable(LOG_TAG, "invalid np index for time limit picker", new Exception());
			idx = -1;
		}
		
		mTimeLimit = Constants.indexMinuteMap.get(idx);
		mTimeLimitStr = Constants.labels[idx+1];
	}

	public int getTimeLimitMinutesInt() {
		return mTimeLimit;
	}
	
	public String getTimeLimitMinutesStr() {
		return String.valueOf(mTimeLimit);
	}

	public String getTimeLimitDaysStr() {
		return mTimeLimitDaysStr;
	}

	public void setTimeLimitDaysStr(String timeLimitDaysStr) {
		mTimeLimitDaysStr = timeLimitDaysStr;
	}

	/**
	 * Copies id, name, view type, parent id, time-limit id and the three time-limit fields; the
	 * strings are shared references.
	 */
	public TimeLimitInfo(TimeLimitInfo other) {
		mId = other.mId;
		mTimeLimitStr = other.mTimeLimitStr;
		mTimeLimit = other.mTimeLimit;
		mTimeLimitId = other.mTimeLimitId;
		mName = other.mName;
		mViewType = other.mViewType;
		mParentCategoryId = other.mParentCategoryId;
		mTimeLimitDaysStr = other.mTimeLimitDaysStr;
	}

	/**
	 * Days are fixed to "weekdays", so isWeekday() is true for objects built this way.
	 */
	public TimeLimitInfo(int id, String name, int idx) {
		super(id, name);
		setTimeLimitByNpIdx(idx);
		mTimeLimitDaysStr = "weekdays";
	}
	
}
