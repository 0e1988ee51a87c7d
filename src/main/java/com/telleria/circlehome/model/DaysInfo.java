/*
 * Keeps a set of applicable weekdays as seven booleans indexed 0 to 6, and converts that set to
 * and from a digit string and a caller-supplied array. getDaysString and setApplicableDays(String)
 * round-trip: days 1, 3 and 5 give "135", and parsing "135" restores them. The array methods copy
 * in or out only when the array has exactly seven entries. Otherwise they log a warning and leave
 * everything unchanged.
 */
package com.telleria.circlehome.model;

import com.telleria.circlehome.utils.AppLog;

import java.io.Serializable;

public class DaysInfo implements Serializable {
    protected static final String TAG = DaysInfo.class.getCanonicalName();
    /**
     * Derived from the hash of the canonical class name, so it stays fixed as long as the class
     * name does.
     */
    protected static final long serialVersionUID = (long)TAG.hashCode();
    protected boolean[] mApplicableDays = new boolean[7];

    public DaysInfo() {
        for (int i = 0; i < mApplicableDays.length; i++) {
            mApplicableDays[i] = false;
        }
    }

    public int getApplicableDayCount() {
        int retCount = 0;
        for (int i = 0; i < mApplicableDays.length; i++) {
            if (mApplicableDays[i])
                retCount++;
        }
        return retCount;
    }

    /**
     * Copies into the caller's array rather than returning the internal one, so callers cannot
     * change this object's days through it.
     */
    public void getApplicableDays(boolean[] out) {
        AppLog.logDebug(TAG, "getApplicableDays");
        if (out == null) {
            AppLog.logWarning(TAG, "Tried to get applicable days with null out param");
            return;
        }
        if (out.length != mApplicableDays.length) {
            AppLog.logWarning(TAG, "Tried to get applicable days with out param without matching length");
            return;
        }
        for (int i = 0; i < mApplicableDays.length; i++) {
            out[i] = mApplicableDays[i];
        }
    }

    /**
     * Appends each true index as a decimal digit in ascending order; with no applicable days the
     * result is an empty string.
     */
    public String getDaysString() {
        String retString = "";
        for (int i = 0; i < mApplicableDays.length; i++) {
            if (mApplicableDays[i]) {
                retString += i;
            }
        }
        return retString;
    }

    public void setApplicableDays(boolean[] in) {
        AppLog.logDebug(TAG, "setApplicableDays");
        if (in == null) {
            AppLog.logWarning(TAG, "Tried to set applicable days with null out param");
            return;
        }
        if (in.length != mApplicableDays.length) {
            AppLog.logWarning(TAG, "Tried to set applicable days with out param without matching length");
            return;
        }
        for (int i = 0; i < mApplicableDays.length; i++) {
            mApplicableDays[i] = in[i];
        }
    }

    public void setApplicableDays(String daysStr) { //each digit 0-6 marks an applicable day, other characters are skipped
        if (daysStr == null) {
            return;
        }
        AppLog.logDebug(TAG, String.format("setApplicableDays(%s)", daysStr));
        for (int i = 0; i < mApplicableDays.length; i++) {
            mApplicableDays[i] = false;
        }
        // Each character is parsed on its own, so "1a9" sets only day 1: 'a' fails to parse and 9
        // is over 6. The array is cleared first, so the string replaces the previous days rather
        // than adding to them.
        for (int i = 0, len = daysStr.length(); i < len; i++) {
            int day = -1;
            String nextChar = daysStr.substring(i, i + 1);
            try {
                day = Integer.parseInt(nextChar);
            } catch (NumberFormatException nfe) {
                AppLog.logWarning(TAG, "Skipping invalid character in day string: " + nextChar);
            }
            if (day != -1) {
                if (day > 6) {
                    AppLog.logWarning(TAG, "Invalid day, greater than 6: " + day);
                    continue;
                }
                mApplicableDays[day] = true;
            }
        }
    }

}
