/*
 * Extends the bedtime schedule with off-time data: the profiles it affects, a value to restore and
 * whether filters apply. The default constructor gives an instance type "offtime" and id -1; the
 * copy constructor copies another instance instead. Equality and hashing depend only on the name,
 * day string, bed time string and awake time string. Two schedules with different ids or enabled
 * flags can therefore compare equal. save hands the object to a CircleProfile to add or update.
 */
package com.telleria.circlehome.model;

import android.content.Context;

import com.telleria.circlehome.utils.AppLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OffTimeInfo extends BedTimeInfo {
    private static final String LOG_TAG = OffTimeInfo.class.getCanonicalName();
    protected static final long serialVersionUID = LOG_TAG.hashCode();
    protected ArrayList<CircleProfile> mAffectedProfiles;
    protected Boolean mValueToRestore;
    protected Boolean mApplyFilters = true;

    protected OffTimeInfo() {
        super();
        this.mName = null;
        mType = "offtime";
        mId = -1;
        mIdStr = "N";
        mValueToRestore = null;
    }

    public OffTimeInfo(int id, String name, String atStartOrAtEnd, String time, String days, String assignedTo, boolean enabled, boolean applyFilters) {
        super(id,name, atStartOrAtEnd, time, days, assignedTo, enabled);
        this.mApplyFilters = applyFilters;
    }

    public OffTimeInfo(Context context, String ageLevel) {
        this();
        setDefaultTimeForAgeLevel(context, ageLevel);
    }

    /**
     * Copies the times into fresh Date objects, so later changes to the source times do not reach
     * this copy, but the affected-profile list is shared by reference. A null source name becomes
     * "Focus Time".
     */
    public OffTimeInfo(final OffTimeInfo oti) {
        String s = oti.getName();
        mName = (s == null) ? "Focus Time" : s;
        mType = oti.getType();
        mEnabled = oti.isEnabled();

        Date d = new Date(oti.getBedTime().getTime());
        mBedTime = d;

        d = new Date(oti.getAwakeTime().getTime());
        mAwakeTime = d;

        // The inherited day array is allocated with seven slots if missing, before the source
        // copies its days into it.
        if (mApplicableDays == null) {
            mApplicableDays = new boolean[7];
        }
        oti.getApplicableDays(mApplicableDays);
        mId = oti.getId();
        mIdStr = oti.getIdString();
        mValueToRestore = oti.getValueToRestore();
        mAffectedProfiles = oti.getAffectedProfiles(); //may be null
        mApplyFilters = oti.getApplyFilters();
    }

    public void addAffectedProfile(CircleProfile profile) {
        if (mAffectedProfiles == null) {
            mAffectedProfiles = new ArrayList<CircleProfile>();
        }
        mAffectedProfiles.add(profile);
    }

    public void clearAffectedProfiles() {
        if (mAffectedProfiles == null) {
            mAffectedProfiles = new ArrayList<CircleProfile>();
        }
        mAffectedProfiles.clear();
    }


    @Override
    public boolean equals(Object other) {
        // Compares hash codes only, so this matches any OffTimeInfo with the same name, days, bed
        // time and awake time strings.
        if (!(other instanceof OffTimeInfo)) {
            return false;
        }
        OffTimeInfo o = (OffTimeInfo)other;

        if (o == null) {
            return false;
        }

        if (o.hashCode() == this.hashCode()) {
            return true;
        }
        return false;
    }

    public ArrayList<CircleProfile> getAffectedProfiles() {
        return mAffectedProfiles;
    }

    public boolean getApplyFilters() {
        return this.mApplyFilters;
    }

    public boolean[] getDays() {
        return mApplicableDays;
    }

    /**
     * Clears year, month, day and milliseconds so that only the time of day counts, then subtracts
     * whole minutes: bed 20:00 and awake 21:30 give 90. An awake time earlier than the bed time
     * gives a negative result; for example, 22:00 to 06:00 gives -960.
     */
    public int getDurationMinutes() {
        Calendar c1 = (Calendar)getBedTimeCalendarObject().clone();
        Calendar c2 = (Calendar)getAwakeTimeCalendarObject().clone();

        c1.set(Calendar.YEAR, 0);
        c1.set(Calendar.MONTH, 0);
        c1.set(Calendar.DATE, 0);
        c1.set(Calendar.MILLISECOND, 0);
        c2.set(Calendar.YEAR, 0);
        c2.set(Calendar.MONTH, 0);
        c2.set(Calendar.DATE, 0);
        c2.set(Calendar.MILLISECOND, 0);

        long duration_long = c2.getTimeInMillis() / (1000l * 60) - c1.getTimeInMillis() / (1000l * 60);
        int duration_int = (int)duration_long;

        AppLog.logDebug(LOG_TAG, "offtime getDurationMinutes durationMinsLong" + duration_long + ", durationMinsInt:" + duration_int);
        return duration_int;
    }

    public Boolean getValueToRestore() {
        return mValueToRestore;
    }

    @Override
    public int hashCode() {
        // hashed data: [0] name [1] daysStr [2] bedTime [3] awakeTime
        StringBuilder hashMeBuilder = new StringBuilder();
        // A null name contributes nothing, so it hashes like an empty name.
        if (mName == null) {
            hashMeBuilder.append("");
        } else {
            hashMeBuilder.append(mName);
        }
        hashMeBuilder.append(getDaysIdxString());
        hashMeBuilder.append(getBedTimeString());
        hashMeBuilder.append(getAwakeTimeString());

        String hashMe = hashMeBuilder.toString();
        int hashCode = hashMe.hashCode();
        AppLog.logDebug(LOG_TAG, "hashMe=" + hashMe + " hashCode=" + hashCode);
        return hashCode;
    }

    public String printInfo() {
        return super.toString();
    }

    /**
     * Delegates storage to the profile, whose addOrUpdateOffTime chooses between adding and
     * updating.
     */
    public void save(CircleProfile cp) {
        AppLog.logDebug(LOG_TAG, "save offtime name: " + this.getName() + " saving offtime info restore enabled " + mValueToRestore);
        cp.addOrUpdateOffTime(this);
    }

    public void setApplyFilters(boolean filter) {
        this.mApplyFilters = filter;
    }

    public void setValueToRestore(Boolean valueToRestore) {
        this.mValueToRestore = valueToRestore;
    }
}
