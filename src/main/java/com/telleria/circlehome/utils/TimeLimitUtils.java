/*
 * Helpers for time-limit screens and calculations, built on the editable CircleProfile and on the
 * minute and label tables in Constants. buildValueMapping turns a slice of those tables into
 * index, value and label lookups held in a DayLookupTable, and getIndexForValue does the reverse
 * lookup against Constants.indexMinuteMap. The limit calculations read limits from the profile and
 * keep only those whose day type matches today. They add reward minutes, taken from a caller's map
 * when it has the id and from the profile otherwise. The reward-only alert keeps appearing until
 * the user picks the do-not-remind button, which stores a flag that suppresses it.
 */
package com.telleria.circlehome.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.DayLookupTable;
import com.telleria.circlehome.model.timelimit.TimeLimitInfo;
import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TimeLimitUtils extends CircleUtils {

    private static final String logTag2 = "com.telleria.circlehome.utils.w";

    /**
     * No leading entry, and zero values are kept.
     */
    public static DayLookupTable getValueMapping(int idx1, int idx2) {
        return getValueMappingWithZero(idx1, idx2, false);
    }

    /**
     * Zero minute values are always kept; insertZero controls only the leading -1 entry.
     */
    public static DayLookupTable getValueMappingWithZero(int idx1, int idx2, boolean insertZero) {
        return buildValueMapping(idx1, idx2, insertZero, true);
    }

    // Builds index/value/label lookups for the entries idx1..idx2 of the minute tables
    public static DayLookupTable buildValueMapping(int idx1, int idx2, boolean prependZero, boolean keepZeros) {
        final String methodName = "getNPMap";
        // The three maps and the list are filled in step. idx counts only entries actually added,
        // so indexes stay contiguous from 0 even when zeros are skipped or a leading entry is
        // inserted.
        final TreeMap<Integer,Integer> idxVal = new TreeMap<Integer,Integer>();
        final TreeMap<Integer,Integer> valIdx = new TreeMap<Integer,Integer>();
        final TreeMap<Integer,String> idxDisplayVal = new TreeMap<Integer,String>();
        final List<String> displayVals = new ArrayList<String>();
        int idx = 0;
        Integer idxZero = Integer.valueOf(0);
        // The leading entry is added only when the slice does not start at table index 0. It takes
        // index 0, the value -1 and the label of table entry 0, shifting every later index by one.
        // Example: with idx1=2, idx2=4, prepend on, keepZeros off and minute values 15, 0 and 30
        // at positions 2..4, the result maps 0 to -1, 1 to 15 and 2 to 30.
        if (prependZero && idx1 != 0) {
            final String funcName = methodName + " " + "getIdxToValMap";
            AppLog.logDebug(logTag2, funcName + " put 0,0" );
            idxVal.put(idxZero,-1);
            valIdx.put(-1, idxZero);
            final String displayVal = Constants.labels[0];
            displayVals.add(displayVal);
            idxDisplayVal.put(idxZero, displayVal);
            idx++;
        }
        // Both bounds are inclusive. idx1 greater than idx2 adds nothing, and an idx2 past the end
        // of minuteValues or labels throws ArrayIndexOutOfBoundsException.
        for (int i=idx1; i<=idx2; i++)
        {
            final int val = Constants.minuteValues[i];
            // A zero value is dropped only when keepZeros is false. If two table entries share a
            // value, valIdx keeps the later index.
            if(val!=0 || keepZeros) {
                idxVal.put(idx, val);
                valIdx.put(val,idx);
                final String displayVal = Constants.labels[i];
                displayVals.add(displayVal);
                idxDisplayVal.put(idx, displayVal);
                AppLog.logDebug(logTag2, methodName + " " + "getIdxToValMap" + " " + idx + ":" + val + ", displayVal=" + displayVal);
                AppLog.logDebug(logTag2, methodName + " " + "valToIdxMap" + " " + val + ":" + idx);
                AppLog.logDebug(logTag2, methodName + " " + "valToDisplayValMap" + " " + idx + ":" + displayVal);
                idx++;
            }
        }
        return new DayLookupTable(idxVal, valIdx, idxDisplayVal, displayVals);
    }

    /**
     * Returns the raw map key with no offset.
     */
    public static int getIndexForValue(int tmpVal) {
        return getIndexForValueWithOffset(tmpVal, false);
    }

    // Reverse lookup of a minute value in the index map; -1 if absent
    public static int getIndexForValueWithOffset(int tmpVal, boolean grtr1) {
        // Linear scan in the map's iteration order that returns the key of the first entry whose
        // value equals tmpVal. The Integer is unboxed, so values are compared numerically rather
        // than by reference.
        Iterator it = Constants.indexMinuteMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            if ((Integer)pair.getValue() == tmpVal)
            {
                int iRet = ((Integer)pair.getKey()).intValue();
                // The offset applies only to a found key: key 3 gives 4, while a miss still
                // returns -1.
                if (grtr1)
                    iRet++;
                return iRet;
            }
        }
        return -1;
    }

    /**
     * Does nothing once the stored flag is anything but "true". A total limit gets the total-limit
     * text; any other limit gets the category text, filled with the word for app or for category
     * depending on isAppTimeLimit.
     */
    public static void showRewardOnlyAlert(TimeLimitInfo activeTimeLimit, final Activity activity) {
        if (shouldShowRewardOnlyAlert(activity)) {
            final Context context = activity.getApplicationContext();
            final String msg = activeTimeLimit.isTotalTimeLimit() ?
                    context.getString(R.string.timelimits_msg_rewardonly_total):
                    context.getString(R.string.timelimits_msg_rewardonly_category, (activeTimeLimit.isAppTimeLimit()?context.getString(R.string.app):context.getString(R.string.category)));
            // The OK button only closes the dialog. The do-not-remind button stores "false" under
            // showRewardOnlyAlert before closing, so later calls skip the alert while that value
            // stays stored.
            AlertDialogHelper.showAlertWithListeners(activity, context.getString(R.string.rewardonly),
                    msg, R.string.ok, R.string.do_not_remind, (dialog,which) -> {
                dismissDialog(dialog, which);
            }, (dialog,which) -> {
                disableRewardOnlyAlert(context, dialog, which);
            });
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void disableRewardOnlyAlert(Context context, DialogInterface dialog, int which) {
        CircleMediaDatabase cmdb = CircleMediaDatabase.get(context);
        cmdb.storeValue("showRewardOnlyAlert", "false");
        dialog.dismiss();
    }

    private static boolean shouldShowRewardOnlyAlert(Activity activity) {
        CircleMediaDatabase cmdb = CircleMediaDatabase.get(activity.getApplicationContext());
        // A missing key defaults to "true", so the alert shows until the user opts out; any stored
        // value other than exactly "true" hides it.
        String isDurationActive = cmdb.getValue("showRewardOnlyAlert", "true");
        return "true".equals(isDurationActive);
    }

    /**
     * Returns false when either argument is null.
     */
    public static boolean isTimeLimitActiveToday(TimeLimitInfo timeLimitAppInfo, CircleProfile circleProfile) {
        boolean results = false;
        if(timeLimitAppInfo != null && circleProfile != null) {
            // Calendar numbers days from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0
            // for Sunday through 6 for Saturday, using the default time zone.
            final int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            // Today counts as a weekday when its digit appears in the profile's weekday string;
            // for example Monday gives 1, which "12345" contains. The limit is active when its
            // days string equals the resulting type, ignoring case.
            final String weekdayType = circleProfile.getWeekdayString().contains(String.valueOf(weekday)) ? "weekdays" : "weekend";
            results = timeLimitAppInfo.getTimeLimitDaysStr().equalsIgnoreCase(weekdayType);
        }
        return results;
    }

    /**
     * Returns the largest limit-plus-reward over limits whose parent category matches and that are
     * active today. It returns 0 when the profile has no list or nothing matches.
     */
    public static int getMaxChildTimeLimit(Context context,
                                           String parentCatIdStr, HashMap<String,Integer> rewards) {
        final String methodName = "getMaxChildTimeLimit";
        AppLog.logDebug(logTag2, methodName + " " + parentCatIdStr);
        final CircleProfile circleProfile = CircleProfile.getEditableInstance(context);
        final List<TimeLimitInfo> timeLimits = circleProfile.getTimeLimitsList();
        if (timeLimits == null) {
            AppLog.logWarning(logTag2, methodName + " timeLimits null");
            return 0;
        }
        int iRet = 0;
        // A null or non-numeric id throws NumberFormatException here.
        int parentCatId = Integer.valueOf(parentCatIdStr);
        for (TimeLimitInfo tlc : timeLimits)
        {
            String tlIdStr = tlc.getTimeLimitId();
            boolean isChildOfParent = (tlc.getParentCatId() == parentCatId);
            final int cmpParentCatId = tlc.getParentCatId();
            AppLog.logDebug(logTag2, String.format(Locale.ENGLISH, "%s tlIdStr=%s, isChild=%b, cmpParentCatId=%d", new Object[] { methodName, tlIdStr, isChildOfParent, cmpParentCatId}));
            if(isChildOfParent && isTimeLimitActiveToday(tlc, circleProfile)) {
                // Example: a 60-minute child with 15 reward minutes scores 75 and beats a
                // 70-minute child with no reward.
                int tlcValRwrd = tlc.getTimeLimitMinutesInt() + getRewardMins(context, tlIdStr, rewards);
                if (tlcValRwrd > iRet) {
                    AppLog.logDebug(logTag2, methodName + " maxChild updated to " + tlcValRwrd);
                    iRet = tlcValRwrd;
                }
            }
        }
        AppLog.logDebug(logTag2, methodName + " id=" + parentCatIdStr + ", retval=" + iRet);
        return iRet;
    }

    /**
     * Returns -1 only when the profile has no list. Otherwise it returns the best
     * limit-plus-reward among today's active limits other than "T", starting from 0, so nothing
     * active gives 0.
     */
    public static int getMaxTimeLimitWithReward(Context context, HashMap<String,Integer> rewards) {
        final String methodName = "gMLARET";
        final CircleProfile circleProfile = CircleProfile.getEditableInstance(context);
        final List<TimeLimitInfo> timeLimits = circleProfile.getTimeLimitsList();
        if (timeLimits == null) {
            AppLog.logWarning(logTag2, methodName + " timeLimits null");
            return -1;
        }
        int iRet = 0;
        // maxId is used only in the closing log line.
        String maxId = "";
        for (TimeLimitInfo tlc : timeLimits)
        {
            String tlIdStr = tlc.getTimeLimitId();
            // the total time limit ("T") is excluded
            if(isTimeLimitActiveToday(tlc, circleProfile) && !"T".equalsIgnoreCase(tlIdStr)) {
                int tlcValRwrd = tlc.getTimeLimitMinutesInt() + getRewardMins(context, tlIdStr, rewards);
                if (tlcValRwrd > iRet) {
                    AppLog.logDebug(logTag2, methodName + " max updated to " + tlcValRwrd);
                    iRet = tlcValRwrd;
                    maxId = tlIdStr;
                }
            }
        }
        AppLog.logDebug(logTag2, methodName + " id=" + maxId + ", retval=" + iRet);
        return iRet;
    }

    /**
     * Thin wrapper, like the two below it: each call fetches the editable profile again and
     * returns the profile's value unchanged.
     */
    public static int getTimeLimitToday2(Context context, String id) {
        CircleProfile circleProfile = CircleProfile.getEditableInstance(context);
        return circleProfile.getTimeLimitToday(id);
    }

    public static int getTimeLimit2(Context context, String id, boolean desiredWeekend) {
        CircleProfile circleProfile = CircleProfile.getEditableInstance(context);
        return circleProfile.getTimeLimit(id, desiredWeekend);
    }

    public static int getTotalTimeLimit2(Context context) {
        CircleProfile circleProfile = CircleProfile.getEditableInstance(context);
        return circleProfile.getTotalTimeLimit();
    }

    /**
     * A rewards map entry for the id takes precedence over the profile's stored reward for today.
     * A null map, a missing id or an id mapped to null all fall back to the profile.
     */
    public static int getRewardMins(Context context, String id, HashMap<String,Integer> rewards) {
        int rewardMins = 0;
        CircleProfile circleProfile = CircleProfile.getEditableInstance(context);
        Integer tmpReward = null;
        if (rewards != null) {
            tmpReward = rewards.get(id);
        }
        if (tmpReward == null) {
            rewardMins = circleProfile.getTimeLimitRewardToday(id);
            AppLog.logDebug(logTag2, "getRewardMins tmpReward null, rewardMins=" + rewardMins);
        } else {
            rewardMins = tmpReward;
        }
        return rewardMins;
    }

    /**
     * Today's limit for the id plus its reward minutes; for example, 60 and 15 give 75.
     */
    public static int getTimeLimitWithRewardToday(Context context, String id, HashMap<String,Integer> rewards) {
        int timeLimitInt = getTimeLimitToday2(context, id);
        int rewardMins = getRewardMins(context, id, rewards);
        int iRet = timeLimitInt + rewardMins;
        AppLog.logDebug(logTag2, String.format(Locale.ENGLISH, "getTimeLimitWithRewardToday tlId=%s, retval=%d, timeLimit=%d, reward=%d", new Object[] { id,iRet,timeLimitInt, rewardMins }));
        return iRet;
    }

    /**
     * Unlike getTimeLimitWithRewardToday, the limit is chosen by the requested day type rather
     * than by today. Rewards always come from the profile, since no map is passed.
     */
    public static int getTimeLimitWithReward(Context context, String tlcId, boolean desiredWeekend) {
        CircleProfile circleProfile = CircleProfile.getEditableInstance(context);
        int timeLimitInt = getTimeLimit2(context, tlcId, desiredWeekend);
        // The reward is added only when the requested day type matches today. Example with a weekend
        // limit of 60 and today's reward of 15: on Saturday this gives 75, and on a weekday 60. A
        // weekday request likewise gets the reward only on a weekday.
        boolean isWkndById = desiredWeekend == circleProfile.isWeekendToday();
        int rewardMins = isWkndById ? getRewardMins(context, tlcId, null) : 0;
        int iRet = timeLimitInt + rewardMins;
        AppLog.logDebug(logTag2, String.format(Locale.ENGLISH, "getTimeLimitWithReward tlId=%s, retval=%d, timeLimit=%d, reward=%d, isWeekend=%b, timeLimitForToday=%b, isWkndToday=%b", new Object[] { tlcId, iRet, timeLimitInt, rewardMins, desiredWeekend, isWkndById, circleProfile.isWeekendToday() }));
        return iRet;
    }
}
