package com.telleria.circlehome.model;

import android.content.Context;
import android.content.res.Resources;

import com.telleria.circlehome.ui.UiHelper;
import com.telleria.circlehome.ui.AccessibilityHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.BedTimeUtils;
import com.tornevan.circle.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Class representing bed time settings
 *
 */
public class BedTimeInfo implements Serializable {
	
	protected static final String TAG = BedTimeInfo.class.getCanonicalName();
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	protected static final long serialVersionUID = 5979139690487370750L;
	protected boolean mEnabled;
	protected String mIdStr;
	protected int mId;
	protected String mName;
	protected String mType;
	
	// Times should be stored as Date, however we can set hours and minutes so we will 
	// just ignore day, month, etc.
	protected Date mBedTime;
	protected Date mAwakeTime;
	protected boolean[] mApplicableDays;
	
	/**
	 * Test to see if a minute range {startminuteA, endminuteA) intersects
	 * with another range ([startminuteB, endminuteB).  This includes checking
	 * for overlap, the case where one range is fully embedded within the other,
	 * and the case where both ranges are identical.
	 * @param startminuteA start minute (from midnight) of first range
	 * @param endminuteA end minute (from midnight) of first range  
	 * @param startminuteB start minute (from midnight) of second range
	 * @param endminuteB end minute (from midnight) of second range  
	 * @return true if ranges overlap, false otherwise
	 */
	private boolean minuteRangesIntersect2(long startminuteA, long endminuteA, long startminuteB, long endminuteB) {
		// Ranges are half-open, so ranges that only touch do not intersect: [1260, 1860) and
		// [1860, 1920) give false. Bounds may fall below 0 or above 1440 after the day shifts in
		// intersects.
		boolean intersects = true;
		
		// Check for non-overlap (no intersection).  
		if((startminuteB <= startminuteA) && (endminuteB <= startminuteA)) {
			// b is entirely less than a
			intersects = false;
		} else if((startminuteB >= endminuteA) && (endminuteB >= endminuteA)) {
			// b is entirely greater than a
			intersects = false;
		} 			
		AppLog.logDebug(TAG, String.format("minuteRangesIntersect(%d, %d, %d, %d)=%b",
				startminuteA, endminuteA, startminuteB, endminuteB, intersects));
		return intersects;
	}

	/**
	 * Simple utility to get the current day of week as an IDX for the bedtime system
	 * @return int from 0-6, where 0=Sunday, 6 = Saturday
	 */
	public static int getCurrentDayOfWeekIdx() {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives the 0 to 6
		// index used by mApplicableDays.
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1 % 7;
	}
	
	/**
	 * Copy one BedTime object to another
	 * @param copyMe
	 */
	public void copy(BedTimeInfo copyMe) {
		// A null source changes nothing, so the copy constructor then leaves every field at its
		// Java default, including null times.
		if(copyMe==null) {
			return;
		}
		mName = copyMe.getName();
		mType = copyMe.getType();
		mEnabled = copyMe.isEnabled();
		// New Date objects are made so that later setHours/setMinutes calls on either object leave
		// the other alone.
		mBedTime = copyMe.getBedTime() == null ? null : new Date(copyMe.getBedTime().getTime());
		mAwakeTime = copyMe.getAwakeTime() == null ? null : new Date(copyMe.getAwakeTime().getTime());
        // An existing array is reused and filled in place. If the source array is not length 7,
        // getApplicableDays leaves this array unchanged.
        if (mApplicableDays == null) {
            mApplicableDays = new boolean[7];
        }
		copyMe.getApplicableDays(mApplicableDays);
        mIdStr = copyMe.mIdStr;
        mId = copyMe.mId;
	}
	
	public int getApplicableDayCount() {
		int count = 0;
		for(int i=0; i< mApplicableDays.length; i++) {
			if(mApplicableDays[i]) {
				count++;
			}
		}
		return count;
	}
	
	public void getApplicableDays(boolean[] applicableDaysArrToPopulate) {
        AppLog.logDebug(TAG, "getApplicableDays");
		// The out array is left untouched unless it is non-null and exactly as long as
		// mApplicableDays.
		if(applicableDaysArrToPopulate == null || mApplicableDays == null) {
			AppLog.logWarning(TAG, "Tried to get applicable days with null out param");
			return;
		}
		if(applicableDaysArrToPopulate.length != mApplicableDays.length) {
			AppLog.logWarning(TAG, "Tried to get applicable days with out param without matching length");
			return;			
		}
		
		for(int i=0; i< mApplicableDays.length; i++) {
			applicableDaysArrToPopulate[i] = mApplicableDays[i];
		}
	}
	
	public Date getAwakeTime() {
		return mAwakeTime;
	}
	
	public Calendar getAwakeTimeCalendarObject() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(mAwakeTime);
		return cal;
	}
	
	public String getAwakeTimeString() {
		return getAwakeTimeString(true);
	}
	
	public Date getBedTime() {
		return mBedTime;
	}
	
	public Calendar getBedTimeCalendarObject() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(mBedTime);
		return cal;
	}
	
	public String getBedTimeContentDesc(Context context) {
		return UiHelper.formatTimeStamp(getBedTimeCalendarObject(), context)+" to "+UiHelper.formatTimeStamp(getAwakeTimeCalendarObject(), context);
	}

	public String getBedTimeDaysContentDesc(Context context) {
		StringBuilder bd = new StringBuilder();
		boolean[] apDays = new boolean[7];
		getApplicableDays(apDays);
		for(int i=0;i<7;i++) {
			// Lists Monday first and Sunday last: i=0 reads index 1 and i=6 reads index 0.
			int day = (1+i)%7;
			bd.append(AccessibilityHelper.dayStateDescription(context, apDays[day], day)).append(" ");
		}
		return bd.toString();
	}
    
    public String getBedTimeSecondaryString(Context context) {
        Calendar bedTime = Calendar.getInstance();
        bedTime.setTime(mBedTime);
        String sec = UiHelper.formatTimeStamp(bedTime, context);
        AppLog.logDebug(TAG, "getBedTimeSecondaryString="+sec);
        return sec;
    }
	
	public String getBedTimeString() {
		return getBedTimeString(true);
	}
	
	public String getDaysIdxString() {
		String ret = "";
		// Produces the format setApplicableDays(String) reads back. A disabled entry for Monday
		// and Wednesday gives "N13".
		if(!isEnabled()) {
			ret = "N";
		}
		for(int i=0; i< mApplicableDays.length; i++) {
			if(mApplicableDays[i]) {
				ret += i;
			}
		}
		return ret;
	}
	
	public List<String> getDaysList() {
		List<String> ret = new LinkedList<String>();

		for(int i=0; i< mApplicableDays.length; i++) {
			if(mApplicableDays[i]) {
				ret.add(BedTimeUtils.getDayName(i));
			}
		}
		return ret;
	}
    
    public String getDaysString(Context context) {
        String ret = "";
        for(int i=0; i<mApplicableDays.length; ++i) {
            if(mApplicableDays[i]) {
                ret += AccessibilityHelper.dayName(context, i).substring(0, 3) + " ";
            }
        }
        // Drops the separator after the last day name. No days gives "".
        if(!ret.isEmpty() && ret.endsWith(" ")) {
            ret = ret.substring(0, ret.length()-1);
        }
        return ret;
    }
	
	public int getDurationMinutes() {
		Calendar cal = getBedTimeCalendarObject();
		Calendar calAwake = Calendar.getInstance();
		calAwake.setTime(getAwakeTime());
		// The wake time is moved one day forward and the result is taken mod 1440 minutes, so the
		// duration is always 0 to 1439. This assumes both Dates fall on the same calendar day.
		// 21:00 to 07:00 gives 600, 01:00 to 07:00 gives 1800 % 1440 = 360, and equal times give
		// 0.
		calAwake.add(Calendar.DAY_OF_YEAR, 1);
		final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
		final long duration = ((calAwake.getTimeInMillis() - cal.getTimeInMillis()) / 60000) % (MILLIS_PER_DAY / 60000);  
		AppLog.logDebug(TAG, "getDurationMinutes: at: " + calAwake.toString() + ", bt: " + cal.toString() + ", durationMins: " + duration);
		return (int)duration;
	}
	
	public String getEnabledString() {
		return isEnabled()?"enabled":"disabled";
	}
	
	public int getId() {
		return mId;
	}
	
	public String getIdString() {
		return mIdStr;
	}
	
	public String getName() {
		return mName==null?"":mName;
	}
	
	public String getType() {
		return mType==null?"":mType;
	}
	
	/**
	 * Method to compare to bedtime objects and determine if they intersect
	 * in any way.  This will account for rollovers as well (intersections
	 * over midnight).
	 * @param btOther
	 * @return if this bedtime info intersects with a given passed in other
	 * bedtime info 
	 */
	public boolean intersects(BedTimeInfo btOther) {
		// Only hour and minute are compared, never the stored dates. The method returns on the
		// first day with an overlap.
		boolean[] thisApplicableDays = new boolean[7];
		boolean[] otherApplicableDays = new boolean[7];
		
		getApplicableDays(thisApplicableDays);
		btOther.getApplicableDays(otherApplicableDays);
		
		// We will have to check each day of the week for a possible intersection
		for(int day=0; day<7; ++day) {
			boolean prevDayApplicable=otherApplicableDays[(day+6)%7];
			boolean thisDayApplicable=otherApplicableDays[day];
			boolean nextDayApplicable=otherApplicableDays[(day+1)%7];
			
			// We cannot have overlap if this bedtime is inactive on this day or the
			// other is inactive on this day and its neighbours
			if(thisApplicableDays[day] && (prevDayApplicable || thisDayApplicable || nextDayApplicable)) {
				// Get minutes from midnight for start minute A
				final int startminuteA = this.getBedTimeCalendarObject().get(Calendar.HOUR_OF_DAY) * 60 + this.getBedTimeCalendarObject().get(Calendar.MINUTE);
				int endminuteA = this.getAwakeTimeCalendarObject().get(Calendar.HOUR_OF_DAY) * 60 + this.getAwakeTimeCalendarObject().get(Calendar.MINUTE);
				
				// Deal with the case of a rollover for A
				if(endminuteA < startminuteA) {
					// Always use one extra day
					endminuteA += 24*60;
				}
				
				// Get minutes from midnight for start minute B
				final int startminuteB = btOther.getBedTimeCalendarObject().get(Calendar.HOUR_OF_DAY) * 60 + btOther.getBedTimeCalendarObject().get(Calendar.MINUTE);
				int endminuteB = btOther.getAwakeTimeCalendarObject().get(Calendar.HOUR_OF_DAY) * 60 + btOther.getAwakeTimeCalendarObject().get(Calendar.MINUTE);
				
				// Deal with the case of a rollover for B
				if(endminuteB < startminuteB) {
					// Always use one extra day
					endminuteB += 24*60;
				}
				
				// Same day - anything is possible
				if(thisDayApplicable) {
					boolean intersects = minuteRangesIntersect2(startminuteA, endminuteA, startminuteB, endminuteB);
					AppLog.logDebug(TAG, String.format("intersects() %d {%d, %d, %d, %d} %b ", 
						day, startminuteA/60, endminuteA/60, startminuteB/60, endminuteB/60, intersects));
					if(intersects) {
						AppLog.logDebug(TAG, "intersects() intersection found on day "+day);
						return true;
					}
				}
				
				// Previous day.  Keep check offset from midnight, subtract 1 days worth of minutes
				if(prevDayApplicable) {
					// The other entry's range from the previous day is moved back a whole day to
					// line up with this day's minutes.
					int startminuteB2 = startminuteB - 24*60;
					int endminuteB2 = endminuteB - 24*60;
					
					// Overnight case for B
					if(endminuteB2 < startminuteB2) {
						// Correct for this using thie previous day
						endminuteB2 = endminuteB2 + 24*60;
					}
					
					boolean intersects = minuteRangesIntersect2(startminuteA, endminuteA, startminuteB2, endminuteB2);
					AppLog.logDebug(TAG, String.format("intersects() %d {%d, %d, %d, %d} %b ", 
							day, startminuteA/60, endminuteA/60, startminuteB/60, endminuteB/60, intersects));						
					if(intersects) {
						AppLog.logDebug(TAG, "intersects() intersection found on day "+(day+6)%7);
						return true;
					}
				}
				
				// Next day check.  Keep check offset from midnight, add 1 days worth of minutes
				if(nextDayApplicable) {
					// The other entry's range from the next day is moved forward a day. Monday
					// 21:00 to 07:00 [1260, 1860) meets a Tuesday 06:00 to 08:00 entry at [1800,
					// 1920).
					int startminuteB2 = startminuteB + 24*60;
					int endminuteB2 = endminuteB + 24*60;
					
					// Overnight case for B
					if(endminuteB2 < startminuteB2) {
						endminuteB2 = endminuteB2 + 24*60;
					}
					
					boolean intersects = minuteRangesIntersect2(startminuteA, endminuteA, startminuteB2, endminuteB2);
					AppLog.logDebug(TAG, String.format("intersects() %d {%d, %d, %d, %d} %b ", 
							day, startminuteA/60, endminuteA/60, startminuteB/60, endminuteB/60, intersects));						
					if(intersects) {
						AppLog.logDebug(TAG, "intersects() intersection found on day "+(day+6)%7);
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	public boolean isEnabled() {
		return mEnabled;
	}
		
    public boolean isWeekdayBedTime() {
        return "bedtime_weekday".equalsIgnoreCase(getType());
    }
    
	public BedTime mapToBedTime(int playerId) {
		return new BedTime(mId, playerId, mType, getBedTimeString(), getAwakeTimeString(), getDaysList(), getEnabledString());
	}
	
	public boolean occursToday() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		boolean[] daysArrToPopulate = new boolean[7];
		getApplicableDays(daysArrToPopulate);
		StringBuilder sb = new StringBuilder();
		sb.append("occursToday today: "+today+", daysArrToPopulate: ");
		// Logs the stored days. The return value is read from the copied array.
		for(int i=0; i<7; i++) {
			if(mApplicableDays[i]) {
				sb.append(i);
			}
		}
		AppLog.logDebug(TAG, sb.toString());
		return daysArrToPopulate[today];
	}
    
	public void setApplicableDays(boolean[] applicableDaysArr) {
        AppLog.logDebug(TAG, "setApplicableDays");
		// The stored days are left unchanged unless the input is non-null and has length 7.
		if(applicableDaysArr == null || mApplicableDays == null) {
			AppLog.logWarning(TAG, "Tried to set applicable days with null out param");
			return;
		}
		if(applicableDaysArr.length != mApplicableDays.length) {
			AppLog.logWarning(TAG, "Tried to set applicable days with out param without matching length");
			return;			
		}
		
		for(int i=0; i< mApplicableDays.length; i++) {
            mApplicableDays[i] = applicableDaysArr[i];
		}
	}

	public void setAwakeTime(Date awakeTime) {
		mAwakeTime = awakeTime;
	}
	
	public void setBedTime(String bedTimeStr) {
		if(bedTimeStr == null) {
			AppLog.logWarning(TAG, "Tried to set bed time from null time string");
			return;
		}
		mBedTime = getDateFromTimeStr(bedTimeStr);
	}
    
    public void setDefaultTimeForAgeLevel(Context context, String ageLevel) {
        // These defaults of 22:00 and 05:00 are set before the context check, so a null context or
        // an unknown age level keeps them. The Dates are changed in place, so any Date passed to
        // setBedTime/setAwakeTime changes too.
        mBedTime.setHours(22);
        mBedTime.setMinutes(00);
        mAwakeTime.setHours(5);
        mAwakeTime.setMinutes(00);
        if(context == null) {
            AppLog.logWarning(TAG, "Tried setting default bed time info with null context");
            return;
        }

        Resources res = context.getResources();
        String firstGuardianStr = res.getString(R.string.filterprek_notranslate);
        String secondGuardianStr = res.getString(R.string.filterkid_notranslate);
        String thirdGuardianStr = res.getString(R.string.filterteen_notranslate);
        String fourthGuardianStr = res.getString(R.string.filteradult_notranslate);
        String fifthGuardianStr = res.getString(R.string.filternone_notranslate);
        
        if(firstGuardianStr.equalsIgnoreCase(ageLevel)) {
            mBedTime.setHours(18);
            mBedTime.setMinutes(30);
            mAwakeTime.setHours(8);
            mAwakeTime.setMinutes(00);
        } else if(secondGuardianStr.equalsIgnoreCase(ageLevel)) {
            mBedTime.setHours(19);
            mBedTime.setMinutes(00);
            mAwakeTime.setHours(8);
            mAwakeTime.setMinutes(00);
        } else if(thirdGuardianStr.equalsIgnoreCase(ageLevel)) {
            mBedTime.setHours(21);
            mBedTime.setMinutes(00);
            mAwakeTime.setHours(8);
            mAwakeTime.setMinutes(00);
        } else if(fourthGuardianStr.equalsIgnoreCase(ageLevel)) {
            mBedTime.setHours(22);
            mBedTime.setMinutes(00);
            mAwakeTime.setHours(7);
            mAwakeTime.setMinutes(00);
        } else if(fifthGuardianStr.equalsIgnoreCase(ageLevel)) {
            mBedTime.setHours(22);
            mBedTime.setMinutes(00);
            mAwakeTime.setHours(5);
            mAwakeTime.setMinutes(00);
        } else {
            AppLog.logWarning(TAG, "Cannot get default bed time for invalid age level: "+ageLevel);
        }
    }
	
	public void setEnabled(boolean enabledVal) {
		mEnabled = enabledVal;
	}
	
	public void setId(int id) {
		mId = id;
	}

	public void setIdString(String idStr) {
		mIdStr = idStr;
	}

	public void setName(String name) {
		mName = name;
	}
	public void setType(String type) {
		mType = type;
	}
    
    public void setWeekendDays(boolean bOnOff) {
        // Only indices 5 and 6 change. The other days keep their values.
        mApplicableDays[5] = bOnOff;
        mApplicableDays[6] = bOnOff;
    }
	
	@Override public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Enabled=").append(mEnabled);
        sb.append("\nId=").append(mIdStr);
        sb.append("\nName=").append(mName);
        sb.append("\nType=").append(mType);
        sb.append("\nBedTime=").append(mBedTime);
        sb.append("\nAwakeTime=").append(mAwakeTime);
        sb.append("\nApplicableDays=");
        int days = mApplicableDays==null?0:mApplicableDays.length;
        for (int d=0; d<days; ++d) {
            if(mApplicableDays[d]) {
                sb.append(d);
            }
        }
        sb.append("\n").append(super.toString());
        sb.append("\nhashCode=").append(this.hashCode()%1000);

        return sb.toString();
    }
	
	public BedTimeInfo(int id, String name, String timeType, String bedTimeStr, String awakeTimeStr, String daysStr, boolean enabled) {
		mId = id;
		mName = name;
		mType = timeType;
		mIdStr = String.valueOf(id);
		mEnabled = enabled;
		// The array must exist before setApplicableDays(daysStr), which writes into it. If
		// bedTimeStr or awakeTimeStr is null, that time stays null.
		mApplicableDays = new boolean[7];
		setBedTime(bedTimeStr);
		setAwakeTime(awakeTimeStr);
		// A non-null daysStr replaces the enabled argument with its own n/N rule. A null daysStr
		// leaves every day false.
		setApplicableDays(daysStr);		
	}
	
	public BedTimeInfo(BedTimeInfo copyMe) {
        AppLog.logDebug(TAG, "public BedTimeInfo(BedTimeInfo copyMe) + "+super.toString());
		copy(copyMe);
	}
    
    public BedTimeInfo(Context context, String ageLevel) {
        // this() creates the Dates that setDefaultTimeForAgeLevel changes in place.
        this();
        setDefaultTimeForAgeLevel(context, ageLevel);
    }
	
	public BedTimeInfo() { 
		mName = "BedTime";
		mType = "bedtime_weekday";
		mEnabled = false;
		mBedTime = new Date();
		mAwakeTime = new Date();
		
		// There must be 7...or we're writing an infinite number of Bed times
		mApplicableDays = new boolean[7];
		for(int i=0; i<mApplicableDays.length; ++i) {
			mApplicableDays[i] = true;
		}
		mId = -1;
		mIdStr = "N";
	}
		
	public String getAwakeTimeString(boolean hour24) {		
		String awakeTimeStr;
		Calendar cal = Calendar.getInstance();
		cal.setTime(mAwakeTime);
		// Calendar.HOUR runs 0 to 11, so midnight and noon both show as 12. The 12-hour text has
		// no AM/PM marker: 13:05 gives "01:05".
		int h = hour24 ? cal.get(Calendar.HOUR_OF_DAY) : cal.get(Calendar.HOUR);
		if (!hour24 && h == 0) {
		    h = 12;
		}
		int m = cal.get(Calendar.MINUTE);
        // Locale.US keeps ASCII digits, so the 24-hour form parses back through
        // getDateFromTimeStr.
        awakeTimeStr = String.format(Locale.US, "%02d:%02d", h, m); 
		return awakeTimeStr;
	}

	public String getBedTimeString(boolean hour24) {		
		String bedTimeStr;
		Calendar cal = Calendar.getInstance();
		cal.setTime(mBedTime);
		int hod = hour24 ? cal.get(Calendar.HOUR_OF_DAY) : cal.get(Calendar.HOUR);
        if (!hour24 && hod == 0) {
            hod = 12;
        }
		int moh = cal.get(Calendar.MINUTE);
        bedTimeStr = String.format(Locale.US, "%02d:%02d", hod, moh); 
		return bedTimeStr;
	}
    
    protected Date getDateFromTimeStr(String timeStr) {
        // Expects "HH:mm". Without a colon the parts[1] lookup throws, and non-digits throw
        // NumberFormatException. The date, seconds and milliseconds come from the current time. A
        // lenient calendar rolls over large values: "25:00" becomes 01:00 on the next day.
        String[] parts = timeStr.split(":");
        int hh = Integer.parseInt(parts[0]);
        int mm = Integer.parseInt(parts[1]);
        java.util.Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, hh);
        cal.set(Calendar.MINUTE, mm);
        return cal.getTime();
    }
	
	public void setAwakeTime(String awakeTimeStr) {
		if(awakeTimeStr == null) {
			AppLog.logWarning(TAG, "Tried to set awake time from null time string");
			return;
		}
        mAwakeTime = getDateFromTimeStr(awakeTimeStr);
	}
	
	public void setBedTime(Date bedTime) {
		mBedTime = bedTime;
	}
	
	public void setApplicableDays(String daysStr) {
		if(daysStr == null) {
			return;
		}
		AppLog.logDebug(TAG, String.format("setApplicableDays(%s)", daysStr));
	
		// If there is any "n" in the string, we assume it is disabled, otherwise enabled to respect any custom "unsiimplified" orders of the daystring
		setEnabled(!daysStr.contains("n") && !daysStr.contains("N"));

		for(int i=0; i< mApplicableDays.length; i++) {
			mApplicableDays[i] = false;
		}
		
		final int apStrLen = daysStr.length();
		// "N135" gives disabled, with indices 1, 3 and 5 set. The digits 7 to 9 are logged and
		// ignored.
		for(int i=0; i< apStrLen; ++i) {
			String dayStr = daysStr.substring(i, i+1);
			int day = -1;
			try {
				day = Integer.parseInt(dayStr);
			} catch (NumberFormatException e) {
				AppLog.logWarning(TAG, "Skipping invalid character in day string: "+dayStr);
			}
			
			if(day!=-1) {
				if(day > 6) {
					AppLog.logWarning(TAG, "Invalid day, greater than 6: "+day);
				} else {
					mApplicableDays[day] = true;	
				}
			}
		}
	}
}
