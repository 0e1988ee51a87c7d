package com.telleria.circlehome.utils;

import android.content.Context;
import android.widget.TextView;

import com.telleria.circlehome.model.BedTimeInfo;
import com.telleria.circlehome.ui.AccessibilityHelper;
import com.tornevan.circle.R;

import java.util.Date;
import java.util.Locale;

public class BedTimeUtils {
    private static final String logTag = "com.telleria.circlehome.utils.c";

    /**
     * A missing first bedtime counts as disabled; a missing second one
     * only depends on the first.
     * @return true if no bedtime of the two is enabled
     */
    public static boolean areBedTimesDisabled(BedTimeInfo bedTimeInfo, BedTimeInfo otherBedTimeInfo) {
        if (null == bedTimeInfo) return true;
        if (null == otherBedTimeInfo) return !bedTimeInfo.isEnabled();
        return !bedTimeInfo.isEnabled() && !otherBedTimeInfo.isEnabled();
    }

    public static BedTimeInfo copyBedTime(BedTimeInfo bedTimeInfo) {
        return (null != bedTimeInfo)?new BedTimeInfo(bedTimeInfo):null;
    }

    /**
     * This is a helper to get the string that says "Weekday Bedtime 8:00PM".
     * @param context
     * @param isWeekday
     * @param timeFromNow the time text appended after the label
     * @return the string for the full bedtime description
     */
    public static String getWeekdayOrWeekendLabel(Context context, boolean isWeekday, String timeFromNow) {
        String result = (isWeekday)?context.getString(R.string.weekdays):context.getString(R.string.weekend);
        result += " " + timeFromNow;
        return result;
    }

    /**
     * This is a helper for the accessibility text of the bedtime switch.
     * @param context
     * @param isEnabled
     * @param isWeekday
     * @return the label, the switch text and the enabled state
     */
    public static String getBedTimeSwitchDesc(Context context, boolean isEnabled, boolean isWeekday) {
        // The parts are joined with no separator, so any spacing must come from the strings
        // themselves.
        String result = (isWeekday)?context.getString(R.string.weekdays):context.getString(R.string.weekend);
        result += context.getString(R.string.access_bedtime_switch);
        result += AccessibilityHelper.enabledState(context, isEnabled);
        return result;
    }

    /**
     * This is a helper to get a display text for a day index, 0 being Sunday.
     * @param index
     * @return the day name, or an empty string for an unknown index
     */
    public static String getDayName(int index) {
        // 0 is Sunday and 6 is Saturday, matching the day arrays. The names are fixed English
        // text, not resources.
        if (index == 1)
            return "Monday";
        else if (index == 2)
            return "Tuesday";
        else if (index == 3)
            return "Wednesday";
        else if (index == 4)
            return "Thursday";
        else if (index == 5)
            return "Friday";
        else if (index == 6)
            return "Saturday";
        else if (index == 0)
            return "Sunday";
        return "";
    }

    /**
     * This gets the accessibility description used for the bedtime switch as
     * well as the bedtime text itself: label, enabled state, time and days.
     * @param context
     * @param bedTimeInfo
     * @return the full description for this particular bedtime item
     */
    public static String getFullBedTimeContentDesc(Context context, BedTimeInfo bedTimeInfo) {
        // bedTimeInfo must not be null. The parts are joined with single spaces.
        int nameRes = (bedTimeInfo.isWeekdayBedTime())?R.string.weekdays:R.string.weekend;
        String enabledState = AccessibilityHelper.enabledState(context, bedTimeInfo.isEnabled());
        String contentDesc = bedTimeInfo.getBedTimeContentDesc(context);
        String bedTimeDaysContentDesc = bedTimeInfo.getBedTimeDaysContentDesc(context);
        String fullContentDesc =context.getString(nameRes) + " " + enabledState + " " + contentDesc + " " + bedTimeDaysContentDesc;
        AppLog.logDebug(logTag, "getFullBedTimeContentDesc="+fullContentDesc);
        return fullContentDesc;
    }

    /**
     * True only when start lies strictly between 06:00:00 and 14:46:00 and end is before 14:46:00.
     * The bounds use today's date in the device time zone and keep the current milliseconds, so
     * dates on another day are compared against today's bounds. For example, 07:30 to 09:00 today
     * gives true, while a 05:00 start gives false.
     */
    public static boolean isInvalidBedTime(Date start, Date end) {
        Date limitMinimumTime = new Date();
        Date limitMaximumTime = new Date();

        limitMinimumTime.setHours(6);
        limitMinimumTime.setMinutes(00);
        limitMinimumTime.setSeconds(0);

        limitMaximumTime.setHours(14);
        limitMaximumTime.setMinutes(46);
        limitMaximumTime.setSeconds(0);

        AppLog.logVerbose(logTag, String.format(Locale.ENGLISH,
                "isInvalidBedTime start: %s, end: %s, lowerBound: %s, upperBound: %s",
                start.toString(),
                end.toString(),
                limitMinimumTime.toString(),
                limitMaximumTime.toString()
        ));

        return start.after(limitMinimumTime)
                && start.before(limitMaximumTime)
                && end.before(limitMaximumTime);
    }

    /**
     * Each view must already have a content description. The state word is appended after a space,
     * so repeated calls stack words.
     */
    public static void appendStateDescription(Context context, TextView[] textViews, boolean isEnabled) {
        for (TextView textView : textViews) {
            String desc = (isEnabled
                                    ? context.getString(R.string.bedtime)
                                    : context.getString(R.string.awake)
            );
            desc = textView.getContentDescription().toString()+" "+desc;
            textView.setContentDescription(desc);
        }
    }

    /**
     * Returns false when either bedtime is null or both are of the same type. Example: with backup
     * days {1..5}, existing {5, 6} gives false because Saturday is only in the existing one, while
     * existing {5} gives true.
     */
    public static boolean willOverwriteExisting(BedTimeInfo backupBedTime,
                                             BedTimeInfo existingBedTime) {
        if (null != existingBedTime && null != backupBedTime) {
            if (backupBedTime.isWeekdayBedTime() == existingBedTime.isWeekdayBedTime()) {
                AppLog.logDebug(logTag, "willOverwriteExisting returning false, same type");
                return false;
            }

            //True only if every day of the existing bedtime is also a backup day
            boolean[] bDisable = new boolean[7];
            backupBedTime.getApplicableDays(bDisable);
            boolean[] bWeekEnd = new boolean[7];
            existingBedTime.getApplicableDays(bWeekEnd);
            // Days found only in the backup never return early; only a day found only in the
            // existing bedtime does.
            for (int i = 0; i < 7; i++) {
                if (bDisable [i] == bWeekEnd [i])
                    bWeekEnd[i] = false; //mark it false, the day is shared by both
                if (bWeekEnd[i]) {
                    //This day is only in the existing bedtime.
                    return false;
                }
            }
            return true;
        }
        AppLog.logDebug(logTag, "willOverwriteExisting returning false, null");
        return false;
    }
}
