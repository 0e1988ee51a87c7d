package com.telleria.circlehome.utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Turns an Olson time zone id ("America/Los_Angeles") into the POSIX TZ form the router firmware
 * (OpenWRT) reads ("PST8PDT,M3.2.0/2,M11.1.0/2"). Daylight-saving rules are taken from the
 * transitions of the year initTimeZone ran in.
 */
public class TimeZoneUtils {
    private static final String TAG = TimeZoneUtils.class.getCanonicalName();
    private static final long HOUR_MS = 60L * 60L * 1000L;
    private static final long DAY_MS = 24L * HOUR_MS;

    private static final Map<String, String> tzStrings = new HashMap<>();
    private static int year = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Starts over with the current year and no converted ids.
     */
    public static synchronized void initTimeZone() {
        year = Calendar.getInstance().get(Calendar.YEAR);
        tzStrings.clear();
        AppLog.logDebug(TAG, "initTimeZone year=" + year);
    }

    /**
     * The POSIX TZ string of the given id. An unknown id reads as GMT, as TimeZone.getTimeZone
     * treats it.
     */
    public static synchronized String getTimeZoneString(String olsonId) {
        String cached = tzStrings.get(olsonId);
        if (cached != null) {
            return cached;
        }
        TimeZone tz = TimeZone.getTimeZone(olsonId);
        String result = buildPosixString(tz);
        tzStrings.put(olsonId, result);
        return result;
    }

    private static String buildPosixString(TimeZone tz) {
        StringBuilder sb = new StringBuilder();
        int rawOffset = tz.getRawOffset();
        sb.append(abbreviation(tz, false, rawOffset));
        sb.append(posixOffset(rawOffset));
        if (!tz.useDaylightTime()) {
            return sb.toString();
        }

        long yearStart = startOfYear(tz);
        long yearEnd = startOfYear(tz, year + 1);
        long dstStart = -1;
        long dstEnd = -1;
        boolean prev = tz.inDaylightTime(new java.util.Date(yearStart));
        for (long t = yearStart + DAY_MS; t <= yearEnd; t += DAY_MS) {
            boolean now = tz.inDaylightTime(new java.util.Date(t));
            if (now != prev) {
                long exact = findTransition(tz, t - DAY_MS, t);
                if (now) {
                    dstStart = exact;
                } else {
                    dstEnd = exact;
                }
            }
            prev = now;
        }
        if (dstStart < 0 || dstEnd < 0) {
            // No transition found within the year: the standard part alone describes it.
            return sb.toString();
        }
        int dstSavings = tz.getDSTSavings();
        sb.append(abbreviation(tz, true, rawOffset + dstSavings));
        if (dstSavings != HOUR_MS) {
            sb.append(posixOffset(rawOffset + dstSavings));
        }
        // The start is given in standard local time, the end in daylight local time.
        sb.append(',').append(rule(dstStart, rawOffset));
        sb.append(',').append(rule(dstEnd, rawOffset + dstSavings));
        return sb.toString();
    }

    /** The first instant in (from, to] that is on the other side of the transition. */
    private static long findTransition(TimeZone tz, long from, long to) {
        boolean startState = tz.inDaylightTime(new java.util.Date(from));
        long lo = from;
        long hi = to;
        while (hi - lo > 60L * 1000L) {
            long mid = lo + (hi - lo) / 2;
            if (tz.inDaylightTime(new java.util.Date(mid)) == startState) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        // Transitions fall on whole minutes.
        return hi - (hi % (60L * 1000L));
    }

    /** "Mm.w.d/h[:mm]", with week 5 for the last such weekday of the month. */
    private static String rule(long utcMillis, int localOffset) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        cal.setTimeInMillis(utcMillis + localOffset);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int weekday = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int week = (day - 1) / 7 + 1;
        if (day + 7 > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            week = 5;
        }
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        StringBuilder sb = new StringBuilder();
        sb.append('M').append(month).append('.').append(week).append('.').append(weekday);
        sb.append('/').append(hour);
        if (minute != 0) {
            sb.append(String.format(Locale.US, ":%02d", minute));
        }
        return sb.toString();
    }

    /** POSIX offsets count west of Greenwich as positive: UTC-8 is "8", UTC+5:30 is "-5:30". */
    private static String posixOffset(int offsetMs) {
        int total = -offsetMs / 60000;
        StringBuilder sb = new StringBuilder();
        if (total < 0) {
            sb.append('-');
            total = -total;
        }
        sb.append(total / 60);
        if (total % 60 != 0) {
            sb.append(String.format(Locale.US, ":%02d", total % 60));
        }
        return sb.toString();
    }

    /**
     * The zone's short name when it is plain letters ("PST"), otherwise the quoted numeric form
     * ("<+0530>") that POSIX allows.
     */
    private static String abbreviation(TimeZone tz, boolean daylight, int offsetMs) {
        String name = tz.getDisplayName(daylight, TimeZone.SHORT, Locale.US);
        if (name != null && name.matches("[A-Za-z]{3,}")) {
            return name;
        }
        int total = offsetMs / 60000;
        char sign = total < 0 ? '-' : '+';
        total = Math.abs(total);
        if (total % 60 == 0) {
            return String.format(Locale.US, "<%c%02d>", sign, total / 60);
        }
        return String.format(Locale.US, "<%c%02d%02d>", sign, total / 60, total % 60);
    }

    private static long startOfYear(TimeZone tz) {
        return startOfYear(tz, year);
    }

    private static long startOfYear(TimeZone tz, int y) {
        Calendar cal = Calendar.getInstance(tz, Locale.US);
        cal.clear();
        cal.set(y, Calendar.JANUARY, 1, 0, 0, 0);
        return cal.getTimeInMillis();
    }
}
