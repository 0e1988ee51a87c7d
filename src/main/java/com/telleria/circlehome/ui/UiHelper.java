/*
 * Static helpers shared by the app's screens. They turn minute counts, clock times, dates and
 * version strings into display text, and build styled, clickable text from annotated string
 * resources. They also start activities with specific intent flags, post notifications, and style
 * pickers, buttons, avatars and status icons. Profile photos go through makeRoundProfileDrawable,
 * which crops the bitmap to a square and hands it to cropPhotoThumbnail. That step downsamples the
 * photo, stores JPEG bytes on the profile and in CacheMediator's sBlobCache, and records the
 * bitmap in CacheMediator's photo cache, where later avatar calls read it back. The picker helpers
 * build label arrays indexed in steps of Constants.minuteStep, and setupNumberPicker installs them
 * in an order that keeps the picker's range and labels consistent.
 */
package com.telleria.circlehome.ui;

import app.analytics.AppEventLogger;
import app.ui.bottomsheet.Task;
import app.ui.bottomsheet.ViewUtils;
import app.database.CircleDatabase2;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import app.launcher.DeviceSetupNavigator;
import letters.LetterDrawable;
import app.network.NetworkUtils;
import app.profile.ui.PremiumFeatureClickListener;
import registration.RegisterVCDeviceTask;
import app.storage.SecureStore;
import app.storage.VersionNumber;
import app.control.FragmentTaskRunner;
import app.control.QueueTaskRunner;
import app.control.ResultCallback;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Annotation;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.request.Request;
import com.telleria.circlehome.AppMode;
import com.telleria.circlehome.Constants;
import com.telleria.circlehome.hw.ui.HomeProfileActivity;
import com.telleria.circlehome.logic.AppIntegrations;
import com.telleria.circlehome.logic.FragmentSyncTask;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.model.AmplifyConfigManager;
import com.telleria.circlehome.model.BedTimeInfo;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.CircleProfile;
import com.telleria.circlehome.model.OffTimeInfo;
import com.telleria.circlehome.model.devices.Classification;
import com.telleria.circlehome.model.devices.DeviceInfo;
import com.telleria.circlehome.ui.ob.user.PrepDashboardActivity;
import com.telleria.circlehome.ui.ob.user.ShowQRActivity;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.google.android.material.snackbar.Snackbar;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every member is static, so the class is used only as a namespace; extending ViewUtils lets
 * setActionBarColor reuse its title-color helper directly.
 */
public class UiHelper extends ViewUtils {
    /**
     * Builds compact text such as "2h 15m" from the h and m abbreviations in resources. Worked
     * example: 137 minutes gives numHours 2 and numMins (17 / 5) * 5 = 15. 62 minutes gives
     * numMins 0 and so just "1h", with no trailing space. Any count under 5 shows zero minutes
     * instead of an empty string.
     */
    public static String formatInsightsSummary(Context context, int minuteCount) {
        AppLog.logDebug(TAG, "Making insights summary text. minuteCount=" + minuteCount);
        StringBuilder summary = new StringBuilder();
        String minutesAbbr = context.getString(R.string.timestamp_m);
        String hoursAbbr = context.getString(R.string.timestamp_h);
        if (minuteCount < 5) {
            summary.append("0");
            summary.append(minutesAbbr);
        } else {
            int numHours = minuteCount / 60;
            // minutes are rounded down to a multiple of 5
            int numMins = minuteCount % 60 / 5 * 5;
            if (numHours > 0) {
                summary.append(numHours);
                summary.append(hoursAbbr);
                if (numMins > 0) {
                    // The separator is added only when a minute part will follow, so whole hours
                    // never end in a space.
                    summary.append(" ");
                }
            }
            if (numMins > 0) {
                summary.append(numMins);
                summary.append(minutesAbbr);
            }
        }
        return summary.toString();
    }

    /**
     * Uses the short time style of the app locale that AppIntegrations supplies, so the result is
     * "9:00 PM" or "21:00" depending on that locale. Only the calendar's instant is passed on, so
     * the formatter's own default time zone decides the shown hour, not the calendar's zone.
     */
    public static String formatTimeStamp(Calendar calendar, Context context) {
        String formattedTimeString = DateFormat.getTimeInstance(DateFormat.SHORT, AppIntegrations.getLocale(context)).format(calendar.getTimeInMillis());
        AppLog.logDebug(TAG, "makeFormattedTimeStampString=" + formattedTimeString);
        return formattedTimeString;
    }

    private static final String TAG = "com.telleria.circlehome.ui.z6";

    static {
        new HashMap<>();
    }

    /**
     * Fills the name placeholder in resource resId with the name of the editable profile. The
     * empty-string rules of replaceResourceText apply, so a profile with a null name yields "".
     */
    public static String getNameReplacedText(Context context, int resId) {
        String name = CircleProfile.getEditableInstance(context).getName();
        return replaceResourceText(context, resId, R.string.textreplace_name, name);
    }

    /**
     * In the switch-user case the generic word for "profile" replaces the user's name. Steps 1 and
     * 3 get the substitution. Step 2 is read with getText so any styling in that resource
     * survives. Only three entries are passed, so the fourth instruction view in the layout is
     * left untouched by setInstructions. isSwitchUser also hides the continue button there.
     */
    public static void setAddDeviceInstructions(Context context, View layout, boolean isSwitchUser) {
        String fallbackName = isSwitchUser ? context.getString(R.string.profile) : CircleProfile.getEditableInstance(context).getName();
        String step1 = replaceResourceText(context, R.string.unbundled_adddevicesinstructions_1, R.string.textreplace_name, fallbackName);
        String step3 = replaceResourceText(context, R.string.unbundled_adddevicesinstructions_3, R.string.textreplace_name, fallbackName);
        CharSequence[] replacedText = new CharSequence[] {
            step1,
            context.getText(R.string.unbundled_adddevicesinstructions_2),
            step3
        };

        setInstructions(layout, isSwitchUser, replacedText, R.drawable.image_kidob_qrscan, true);
    }

    /**
     * Returns "" whenever the template is empty, the placeholder resource is empty or subText is
     * null, rather than showing an unfilled template. Otherwise every literal occurrence of the
     * placeholder is replaced. Example: template "Hi {n}, set up {n}" with placeholder "{n}" and
     * subText "X" gives "Hi X, set up X".
     */
    public static String replaceResourceText(Context context, int resId, int textReplaceResId, String subText) {
        String rawText = context.getString(resId);
        if (!Validation.isNotEmpty(rawText)) {
            return "";
        }

        String textReplaceString = context.getString(textReplaceResId);
        if (!Validation.isNotEmpty(textReplaceString)) {
            return "";
        }

        if (subText == null) {
            return "";
        }

        return rawText.replace(textReplaceString, subText);
    }

    /**
     * The alert has only a dismiss button; onVcRegistered shows it when device registration fails.
     */
    private static void showRegistrationError(Activity context) {
        AlertDialogHelper.showDismissAlert(context, context.getString(R.string.checkinternetconnection), context.getString(R.string.registerdeviceerror_msg), R.string.ok);
    }

    /**
     * Returns the current wall-clock time in the device's default zone as a 24-hour "HH:mm" string
     * through formatTime.
     */
    public static String getCurrentTimeString() {
        Date d = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        return formatTime(hour, minute);
    }

    /**
     * Pads each part to at least two digits and does no range checks: (7, 5) gives "07:05", while
     * (123, 5) gives "123:05".
     */
    public static String formatTime(int hour, int minute) {
        return String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }

    /**
     * Produces a header such as "March 4" in the app locale. getMonths returns full month names,
     * and the calendar uses that locale's default time zone. dayOfYear is only logged.
     */
    public static String getDayHeaderFromTimeMs(Context context, long millis) {
        Locale locale = AppIntegrations.getLocale(context);
        String[] shortMonths = new DateFormatSymbols(locale).getMonths();
        Calendar calendarObject = Calendar.getInstance(locale);
        calendarObject.setTimeInMillis(millis);
        int dayOfYear = calendarObject.get(Calendar.DAY_OF_YEAR);
        int month = calendarObject.get(Calendar.MONTH);
        int dayOfMonth = calendarObject.get(Calendar.DAY_OF_MONTH);
        String retval = shortMonths[month] + " " + dayOfMonth;
        AppLog.logDebug(TAG, "getDayHeaderFromTimeMs ms: "
            + millis + " dayOfYear: " + dayOfYear + " retval: " + retval);
        return retval;
    }

    /**
     * Like getDayHeaderFromTimeMs but with abbreviated month names from the caller's symbols, such
     * as "Mar 4". It reads the calendar's own fields, so the calendar's time zone decides the day.
     */
    public static String getShortDayLabel(DateFormatSymbols formatSymbols, Calendar calendar) {
        String[] shortMonths = formatSymbols.getShortMonths();
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        String retval = shortMonths[month] + " " + dayOfMonth;
        AppLog.logDebug(TAG, "getUsageTimeValueDayStr cal: "
            + calendar.getTime() + " month:" + month
            + "dayOfMonth: " + dayOfMonth
            + " retval: " + retval);
        return retval;
    }

    /**
     * Builds an eight-digit key in year-month-day order. Calendar.MONTH is zero-based, so the +1
     * makes March (2) appear as "03". The default locale is passed to String.format on each part.
     */
    public static String getCurrentDateKey() {
        Calendar c = Calendar.getInstance();
        StringBuilder builder = new StringBuilder();
        builder.append(String.format(Locale.getDefault(), "%04d", c.get(Calendar.YEAR)));
        builder.append(String.format(Locale.getDefault(), "%02d", (c.get(Calendar.MONTH) + 1)));
        builder.append(String.format(Locale.getDefault(), "%02d", c.get(Calendar.DATE)));
        return builder.toString();
    }

    /**
     * Returns false when either string is null or empty, so a missing version never counts as
     * newer. Otherwise the result of VersionNumber.compareTo decides: orEqualTo picks ">= 0" over
     * "> 0". Equal versions are therefore true only when orEqualTo is set.
     */
    public static boolean compareVersions(String versionOneStr, String versionTwoStr, boolean orEqualTo) {
        if (Validation.isNotEmpty(versionOneStr) && Validation.isNotEmpty(versionTwoStr)) {
            VersionNumber versionOne = new VersionNumber(versionOneStr);
            VersionNumber versionTwo = new VersionNumber(versionTwoStr);

            boolean retval = (orEqualTo) ? versionOne.compareTo(versionTwo) >= 0 :
                versionOne.compareTo(versionTwo) > 0;
            AppLog.logDebug(TAG, String.format(Locale.US,
                "isVersionGreater orEqualTo: %b versionOneStr: %s versionTwoStr: %s retval: %b",
                orEqualTo, versionOneStr, versionTwoStr, retval));
            return retval;
        }

        return false;
    }

    /**
     * Strict comparison: equal versions give false.
     */
    public static boolean isVersionGreater(String versionOneStr, String versionTwoStr) {
        return compareVersions(versionOneStr, versionTwoStr, false);
    }

    /**
     * Converts a duration in minutes to a picker index, rounding up when the duration is not a
     * whole number of steps. With step s, a duration of 2s + 1 becomes 3s + 1, and integer
     * division gives index 3. An exact multiple such as 2s gives 2, and 0 gives 0.
     */
    public static int getBedTimeIndex(int bedTimeDuration) {
        if (bedTimeDuration % Constants.minuteStep != 0) {
            bedTimeDuration += Constants.minuteStep;
            AppLog.logDebug(TAG, "getIdxForMaximumPossibleLateBedTime not % 15");
        }

        int retval = bedTimeDuration / Constants.minuteStep;
        AppLog.logDebug(TAG, "getIdxForMaximumPossibleLateBedTime bedTimeDuration: " + bedTimeDuration + ", retval: " + retval);

        return retval;
    }

    /**
     * Maps a minute of the hour to its quarter: 0-14 gives 0, 15-29 gives 1, 30-44 gives 2 and
     * 45-59 gives 3. For example, 37 gives 2. Values outside 0-59, including negatives and 60,
     * fall into the last branch and give 0.
     */
    public static int getQuarterHourIndex(int minuteNum) {
        int rv;
        if (minuteNum >= 45 && minuteNum <= 59) {
            rv = 3;
        } else if (minuteNum >= 30 && minuteNum < 45) {
            rv = 2;
        } else if (minuteNum >= 15 && minuteNum < 30) {
            rv = 1;
        } else {
            rv = 0;
        }

        return rv;
    }

    /**
     * Same buckets as getQuarterHourIndex but returns the first minute of the quarter, so 37 gives
     * 30 and 59 gives 45. Out-of-range input gives 0. generateBedTimeDisplayValues and
     * generateBedTimeRewardValues use it to find their base time.
     */
    public static int floorMinuteToQuarter(int minuteNum) {
        int rv;
        if (minuteNum >= 45 && minuteNum <= 59) {
            rv = 45;
        } else if (minuteNum >= 30 && minuteNum < 45) {
            rv = 30;
        } else if (minuteNum >= 15 && minuteNum < 30) {
            rv = 15;
        } else {
            rv = 0;
        }

        return rv;
    }

    /**
     * The "hwFlow" preference flag selects which activity handles profiles. Callers get a Class to
     * build their own intent.
     */
    public static Class getProfileActivityClass(Context context) {
        return CircleUtils.isPrefFlagSet(context, "hwFlow") ? HomeProfileActivity.class : ConfirmAddProfileActivity.class;
    }

    public static boolean isFeatureDisabled(Context context) {
        return false;
    }

    /**
     * Compares the editable profile's age category with the resource text case-insensitively. A
     * null category gives false, because equalsIgnoreCase(null) is false.
     */
    public static boolean isFilterAgeNone(Context context) {
        CircleProfile ownerUser = CircleProfile.getEditableInstance(context);
        String nofilter = context.getString(R.string
            .filternone_notranslate);
        String age = ownerUser.getAgeCategory();
        return nofilter.equalsIgnoreCase(age);
    }

    /**
     * True when the "hwFlow" flag is not set, or when forcePostNotification is true.
     * postNotification passes whether it was given an explicit launch intent, and uses the result
     * to decide whether the notification gets a tap action.
     */
    private static boolean isHwFlowOrForced(Context context, boolean forcePostNotification) {
        return !CircleUtils.isPrefFlagSet(context, "hwFlow") || forcePostNotification;
    }

    /**
     * Applies the secondary_variant color to every given view.
     */
    public static void setSecondaryTextColors(Context context, TextView... textViews) {
        setTextColors(context, R.color.secondary_variant, textViews);
    }

    /**
     * Resolves the color once, without a theme, and applies it to each view in turn. An empty
     * argument list does nothing.
     */
    public static void setTextColors(Context context, int colorResId, TextView... textViews) {
        int color = context.getResources().getColor(colorResId);
        for (TextView tv : textViews) {
            tv.setTextColor(color);
        }
    }

    /**
     * Hands the activity to DeviceSetupNavigator to open the QR scan screen, passing hwFlow
     * through unchanged.
     */
    public static void applyStyle(LoadingBaseActivity ctx, boolean hwFlow) {
        DeviceSetupNavigator.INSTANCE.openQrScan(ctx, hwFlow);
    }

    /**
     * Goes home with CLEAR_TOP and SINGLE_TOP and skips the detection step of
     * startActivityClearTop.
     */
    public static void goToHome(Activity ctx) {
        startActivityClearTop(ctx, HomeActivity.class, false);
    }

    /**
     * setFlags replaces any other flags with CLEAR_TOP alone. An existing
     * ConfirmAddProfileActivity in the task comes forward and the activities above it finish.
     */
    public static void goToConfirmAddProfile(Activity ctx) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(ctx, ConfirmAddProfileActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Starts from a fresh intent, so home opens with no extras.
     */
    public static void goToHomeFromAppCompat(AppCompatActivity ctx) {
        startHomeActivity(ctx, new Intent());
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP makes an existing instance of c in the task receive the
     * intent instead of being recreated. When forceDetectStartCompat is set, the code first
     * navigates up to DetectCircleActivity in a cleared new task, with an extra set to true that
     * the detect screen reads. It turns off that screen's transition, and only then starts c, so c
     * is launched after the detect screen.
     */
    public static void startActivityClearTop(Activity ctx, Class c, boolean forceDetectStartCompat) {
        Intent intent2 = new Intent();
        intent2.setClass(ctx, c);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (forceDetectStartCompat) {
            Intent detectIntent = new Intent(ctx, DetectCircleActivity.class);
            detectIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            detectIntent.putExtra("com.telleria.circlehome.EXTRA_DISABLESYNCDETECT", true);
            androidx.core.app.NavUtils.navigateUpTo(ctx, detectIntent);
            ctx.overridePendingTransition(0, 0);
        }

        ctx.startActivity(intent2);
    }

    /**
     * Changes the caller's intent in place. Its extras are kept, but setFlags discards any flags
     * the caller set, leaving CLEAR_TOP alone.
     */
    public static void startHomeActivity(AppCompatActivity ctx, Intent intent) {
        intent.setClass(ctx, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    /**
     * Parses a server timestamp such as "yyyy-MM-dd H:mm:ss z" and reformats it as "MMM dd, yyyy •
     * h:mm aa" in the device's zone and the app locale. Text that does not parse is logged and
     * yields "". Timestamps earlier than the cutoff also yield "".
     */
    public static String formatDateTime(Context context, String dateStr) {
        String retval = "";
        try {
            final String OUR_DATE_FORMAT = "yyyy-MM-dd H:mm:ss z";
            SimpleDateFormat sdf = new SimpleDateFormat(OUR_DATE_FORMAT, AppIntegrations.getLocale(context));
            // GMT is the formatter's base zone; a zone named in the text itself through the z
            // field takes precedence when parsing.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            Date netDate = sdf.parse(dateStr);
            Calendar calendarObject = Calendar.getInstance();
            // The cutoff is now with only the year changed to 2000, so the boundary is today's
            // month, day and time in that year, not the start of the year.
            calendarObject.set(Calendar.YEAR, 2000);
            if (netDate.before(calendarObject.getTime())) {
                return "";
            }

            // The bullet is wrapped in single quotes so SimpleDateFormat treats it as literal text
            // rather than a pattern letter.
            String newDateFormat = "MMM dd, yyyy '" + '•' + "' h:mm aa";
            SimpleDateFormat sdfNew = new SimpleDateFormat(newDateFormat, AppIntegrations.getLocale(context));
            sdfNew.setTimeZone(TimeZone.getDefault());

            retval = sdfNew.format(netDate);
        } catch (ParseException ex) {
            AppLog.logWarning(TAG, "Error parsing " + dateStr);
        }

        return retval;
    }

    // This function is used to create a string of the time range, example: 9:00 PM - 9:00 AM
    public static String formatOffTimeRange(OffTimeInfo offTimeInfo, Context ctx) {
        // Both ends go through formatTimeStamp, so they follow the app locale's short time style.
        // No date is shown, so a range that crosses midnight appears as just the two clock times.
        StringBuilder str = new StringBuilder();

        str.append(formatTimeStamp(offTimeInfo.getBedTimeCalendarObject(), ctx));
        str.append(" - ");
        str.append(formatTimeStamp(offTimeInfo.getAwakeTimeCalendarObject(), ctx));

        return str.toString();
    }

    /**
     * Scales by the display density: 28 dp at density 2.0 gives 56.0 px. The result is a float,
     * and callers cast it to int, which truncates. Every call is logged.
     */
    public static float dpToPx(Context context, int dp) {
        float retval = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().
                getDisplayMetrics());
        AppLog.logError(TAG, String.format(Locale.ENGLISH,
            "getScaledDimension(%d)=%f", dp, retval));
        return retval;
    }

    /**
     * Removes all four compound drawables and zeroes the padding, so the text sits flush in the
     * button.
     */
    public static void clearButtonDecor(Button b) {
        b.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        b.setPadding(0, 0, 0, 0);
    }

    /**
     * Draws the owner profile's avatar from the photo cache. The home profile (pid "0") gets the
     * home icon, fixed 28/28/28/32 dp padding and an age-category background, so the caller's
     * padding is ignored there. Without a cached bitmap, the image is cleared and a no-image
     * background is shown. Otherwise the rounded photo becomes the background and the
     * pausetransition image is drawn over it.
     */
    public static void setProfileAvatar(Activity ctx, ImageView profileImageView, int startPaddingDp, int topPaddingDp, int endPaddingDp, int bottomPaddingDp) {
        Context context = ctx.getApplicationContext();
        CacheMediator cacheMediator = CacheMediator.getInstance();
        CircleProfile ownerUser = CircleProfile.getEditableInstance(context);
        Bitmap photoBitmap = cacheMediator.getCachedPhotoBitmap(ownerUser.getPid());

        if ("0".equals(ownerUser.getPid())) {
            profileImageView.setImageResource(R.drawable.ic_home_white);
            profileImageView.setPadding((int) dpToPx(context, 28), (int) dpToPx(context, 28), (int) dpToPx(context, 28), (int) dpToPx(context, 32));
            profileImageView.setBackgroundResource(ownerUser.getPhotoBgResIdForAgeCategory(true));
        } else if (photoBitmap == null) {
            profileImageView.setImageDrawable(null);
            profileImageView.setBackgroundResource(R.drawable.pausetransition_noimage);
        } else {
            // makeRoundDrawable passes no profile, so the rounded result is cached under a null
            // key as well as the one read here by pid.
            profileImageView.setBackground(makeRoundDrawable(context, cacheMediator.getCachedPhotoBitmap(ownerUser.getPid())));
            profileImageView.setImageResource(R.drawable.pausetransition);
        }

        // The caller's padding applies only outside the home-profile branch, which has already set
        // its own padding.
        if (!"0".equals(ownerUser.getPid())) {
            setPaddingDp(context, profileImageView, startPaddingDp, topPaddingDp, endPaddingDp, bottomPaddingDp);
        }
    }

    /**
     * Each dp value is converted and truncated to whole pixels, then passed in start, top, end,
     * bottom order to setPadding.
     */
    public static void setPaddingDp(Context context, ImageView profileImageView, int startPaddingDp, int topPaddingDp, int endPaddingDp, int bottomPaddingDp) {
        float startPaddingDpf = dpToPx(context, startPaddingDp);
        float endPaddingDpf = dpToPx(context, endPaddingDp);
        profileImageView.setPadding((int) startPaddingDpf, (int) dpToPx(context, topPaddingDp), (int) endPaddingDpf, (int) dpToPx(context, bottomPaddingDp));
    }

    /**
     * Zero padding on every side.
     */
    public static void resetPadding(Context context, ImageView profileImageView) {
        setPaddingDp(context, profileImageView, 0, 0, 0,0);
    }

    /**
     * The empty intent has no "devices" extra, so the notification opens the app's launcher
     * activity.
     */
    public static void showNotification(Context context, String message) {
        showNotificationWithIntent(context, message, new Intent());
    }

    /**
     * When the "devices" extra ends with "newdevice", the notification opens HomeActivity with the
     * device-updated action; otherwise launchIntent stays null and postNotification falls back to
     * the package's launch intent. The extras of the given intent are copied onto whichever intent
     * is used.
     */
    public static void showNotificationWithIntent(Context context, String msg,
        Intent extras) {
        Intent launchIntent = null;
        if (extras.hasExtra("devices") && extras.getStringExtra("devices").endsWith("newdevice")) {
                launchIntent = new Intent(context, HomeActivity.class).setAction("com.telleria.circlehome.ACTION_NOTIFYDEVICEUPDATED");
        }

        postNotification(context, msg, extras, launchIntent);
    }

    /**
     * Builds a high-priority, auto-cancelling notification with the default notification sound and
     * expandable big text on the "com.telleria.notification.general" channel. On Android 8 and
     * later that channel must already be registered for the notification to show. The tap action
     * is attached only when isHwFlowOrForced allows it, so without an explicit launchIntent and
     * with the hwFlow flag set, tapping does nothing.
     */
    public static void postNotification(Context context, String msg, Intent srcIntent, Intent launchIntent) {
        PendingIntent pendingIntent;
        boolean isIntentExtraSet = launchIntent != null;
        final PackageManager pm = context.getPackageManager();
        Intent mIntent = isIntentExtraSet ? launchIntent : pm.getLaunchIntentForPackage(context.getPackageName());
        // The source intent's extras are merged in after the flag, so the notification-id lookup
        // below also sees any EXTRA_NOTIFICATIONID the caller supplied.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtras(srcIntent);
        // The current time in milliseconds, truncated to int, is the request code, so each
        // notification gets its own PendingIntent instead of sharing one. FLAG_ONE_SHOT lets it
        // fire once, and FLAG_IMMUTABLE prevents anyone from changing it later.
        pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder
            mBuilder = new NotificationCompat.Builder(context, "com.telleria.notification.general")
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.getResources().getColor(R.color.secondary))
            .setContentTitle(context.getResources().getString(R.string.launcher_app_name))
            .setContentText(msg)
            .setAutoCancel(true)
            .setSound(alarmSound)
            .setContentIntent(isHwFlowOrForced(context, isIntentExtraSet) ? pendingIntent : null)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg));

        NotificationManager mNotificationManager = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);

        // A caller-supplied id lets a new notification replace an earlier one. Otherwise the id is
        // epoch seconds modulo Integer.MAX_VALUE, so two notifications posted in the same second
        // share an id and the second replaces the first.
        int notificationId = -1;
        if (mIntent.hasExtra("com.telleria.circlehome.EXTRA_NOTIFICATIONID")) {
            notificationId = mIntent.getIntExtra("com.telleria.circlehome.EXTRA_NOTIFICATIONID", -1);
        } else {
            notificationId = (int) (new Date().getTime() / 1000L % 2147483647L);
        }

        // Builds the notification and issues it.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * A Glide Target with every lifecycle and load callback left empty. Subclasses only supply
     * onResourceReady, which stays abstract here. No request is stored, because setRequest
     * discards it and getRequest returns null.
     */
    public abstract static class EmptyImageTarget<T> implements Target<T> {

        @Override
        public Request getRequest() {
            return null;
        }

        @Override
        public void removeCallback(SizeReadyCallback cb) {
        }

        @Override
        public void onStart() { }

        @Override
        public void onStop() { }

        @Override
        public void setRequest(Request request) { }

        @Override
        public void onDestroy() { }

        @Override
        public void getSize(SizeReadyCallback cb) {
            // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the resource is loaded at its
            // original dimensions, and the size is reported at once.
            cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }

        @Override
        public void onLoadStarted(Drawable placeholder) { }

        @Override
        public void onLoadCleared(Drawable placeholder) { }

        @Override
        public void onLoadFailed(Drawable errorDrawable) { }
    }

    /**
     * Short toast; Context can be any context, since Toast only needs one to reach resources.
     */
    public static void showConnectError(Context context) {
        Toast.makeText(context, R.string.cantconnecttocircle, Toast.LENGTH_SHORT).show();
    }

    /**
     * Short toast, reported after a user update fails.
     */
    public static void showSyncError(Context context) {
        Toast.makeText(context, R.string.toast_couldnotupdateuser, Toast.LENGTH_SHORT).show();
    }

    /**
     * Duration 0 is Snackbar.LENGTH_LONG. The message view is looked up by the material library's
     * snackbar_text id and centered both by gravity and by text alignment, so the text is centered
     * however the view is laid out.
     */
    public static void showSnackbar(View view, int stringResId) {
        Snackbar centeredSnackbar = Snackbar.make(view, stringResId, 0);

        View snackbarView = centeredSnackbar.getView();
        TextView snackbarTextView = (TextView) snackbarView.findViewById(com.tornevan.circle.R.id.snackbar_text);
        snackbarTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbarTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        centeredSnackbar.show();
    }

    public static String getSiteStatusMessage(Context context, String userName, String status, String site) {
        String message;
        if ("Unmanaged".equalsIgnoreCase(status)) {
            message = context.getString(R.string.siteisnowunmanagedforuser, userName, site);
        } else if ("On".equalsIgnoreCase(status)) {
            message = context.getString(R.string.siteisnowallowedforuser, userName, site);
        } else {
            message = context.getString(R.string.siteisnownotallowedforuser, userName, site);
        }
        return message.replace("http://", "").replace("https://", "");
    }

    /**
     * Turns a string resource with <annotation> tags into styled text. A "replace"="email" tag
     * inserts the stored email in bold. A "link" tag becomes a clickable span without underline
     * that opens a fixed page. A "flavorColor" tag sets the header color and, for "header", the
     * size. Text with no spans comes back as a plain SpannableString. For the links to respond to
     * taps, the TextView showing the text needs a movement method such as LinkMovementMethod.
     */
    public static Spannable parseAnnotatedText(Context context, int resId) {
        AppLog.logDebug(TAG, "Parsing annotation tags");
        CharSequence text = context.getText(resId);
        if (text instanceof Spanned) {
            // Spans are read from a second getText call cast to SpannedString, so this branch
            // expects the resource to come back in that form. Positions found in spannedText also
            // apply to spannable, because both hold the same characters.
            SpannedString spannedText = (SpannedString) context.getText(resId);
            Annotation[] annotations = spannedText.getSpans(0, spannedText.length(), Annotation.class);
            SpannableString spannable = new SpannableString(spannedText);
            if (annotations.length == 0) {
                return spannable;
            }
            Resources res = context.getResources();
            for (Annotation annotation : annotations) {
                String key = annotation.getKey();
                String value = annotation.getValue();
                // 2 is the privacy page, so a "privacy" value needs no assignment in the switch
                // below.
                int linkType = 2;
                switch (key) {
                    case "replace":
                        if (value.equals("email")) {
                            // The builder starts from the unstyled annotated text and is returned
                            // at once. No other annotation in the string is applied, and spans
                            // added to spannable earlier in the loop are not part of the result.
                            SpannableStringBuilder builder = new SpannableStringBuilder(spannedText);
                            int spanStart = spannedText.getSpanStart(annotation);
                            String email = CircleMediaDatabase.get(context).getValue("email");
                            // Without a stored email, an empty string is inserted, giving a
                            // zero-length bold span at the annotation start.
                            if (email == null) {
                                email = "";
                            }
                            builder.insert(spanStart, email);
                            // The bold span covers exactly the inserted email: start 10 with an
                            // email of 12 characters gives end 22.
                            int spanEnd = email.length() + spanStart;
                            builder.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            return builder;
                        }
                        // other replace values fall through to the link handling
                    case "link":
                        {
                            String url = null;
                            // Converts the annotation value to a link type; any value not listed
                            // becomes -1, which logs a warning and adds no span.
                            switch (value) {
                                case "subinfo":
                                    linkType = 0;
                                    break;
                                case "dashboard":
                                    linkType = 1;
                                    break;
                                case "privacy":
                                    break;
                                case "submanage":
                                    linkType = 3;
                                    break;
                                case "doublesubs":
                                    linkType = 4;
                                    break;
                                case "devicehelp":
                                    linkType = 5;
                                    break;
                                case "machelp":
                                    linkType = 6;
                                    break;
                                case "agreement":
                                    linkType = 7;
                                    break;
                                case "unknownhelp":
                                    linkType = 8;
                                    break;
                                default:
                                    linkType = -1;
                                    break;
                            }
                            switch (linkType) {
                                case 0:
                                    url = "https://support.vendor.example/hc/en-us/articles/360026457351";
                                    break;
                                case 1:
                                    // The dashboard link is built from the "mycircle" host that
                                    // AmplifyConfigManager reports at parse time.
                                    url = "https://" + AmplifyConfigManager.getInstance().getHost("mycircle");
                                    break;
                                case 2:
                                    url = "https://www.vendor.example/legal/privacy/?app=true";
                                    break;
                                case 3:
                                // Types 3 and 4 open the same page.
                                case 4:
                                    url = "https://support.vendor.example/hc/en-us/articles/115001382072";
                                    break;
                                case 5:
                                    url = "https://support.vendor.example/hc/en-us/articles/360026369972-What-Are-These-Devices-I-m-Seeing-";
                                    break;
                                case 6:
                                    url = "https://support.vendor.example/hc/en-us/articles/360037239852";
                                    break;
                                case 7:
                                    url = "https://www.vendor.example/legal/license/?app=true";
                                    break;
                                case 8:
                                    url = "https://support.vendor.example/hc/en-us/articles/360037239852-Android-10-and-iOS-14-devices-discovered-as-Unknown-Devices-";
                                    break;
                                default:
                                    AppLog.logWarning(TAG, "Invalid annotation key-value pair " + key + ":" + value);
                                    break;
                            }
                            if (url != null) {
                                // Copied into an effectively final local so the anonymous span can
                                // capture it.
                                final String linkUrl = url;
                                spannable.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View view) {
                                        CircleUtils.openUrl(context, linkUrl);
                                        // Only the subscription-info page and the page shared by
                                        // types 3 and 4 are reported to analytics after opening.
                                        if (linkUrl.equals("https://support.vendor.example/hc/en-us/articles/360026457351")
                                                || linkUrl.equals("https://support.vendor.example/hc/en-us/articles/115001382072")) {
                                            AppEventLogger.INSTANCE.trackSubscriptionInfoSupportLink(context, linkUrl);
                                        }
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint paint) {
                                        // super applies the link color and underline from the
                                        // paint; the underline is then turned off, so the link
                                        // keeps its color without the underline.
                                        super.updateDrawState(paint);
                                        paint.setUnderlineText(false);
                                    }
                                }, spannedText.getSpanStart(annotation), spannedText.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            break;
                        }
                    // primary_header changes only the color; header also sets an absolute size in
                    // pixels from the header5 dimension. Other values are logged and skipped.
                    case "flavorColor":
                        if (value.equals("primary_header")) {
                            int color = res.getColor(R.color.text_primary_over_light);
                            spannable.setSpan(new ForegroundColorSpan(color), spannedText.getSpanStart(annotation),
                                    spannedText.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        }
                        if (value.equals("header")) {
                            int color = res.getColor(R.color.text_primary_over_light);
                            int headerSize = res.getDimensionPixelOffset(R.dimen.header5);
                            spannable.setSpan(new ForegroundColorSpan(color), spannedText.getSpanStart(annotation),
                                    spannedText.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new AbsoluteSizeSpan(headerSize), spannedText.getSpanStart(annotation),
                                    spannedText.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        }
                        AppLog.logWarning(TAG, "Invalid annotation key-value pair " + key + ":" + value);
                        break;
                    // Annotation keys other than replace, link and flavorColor are ignored without
                    // a warning.
                    default:
                        break;
                }
            }
            return spannable;
        }
        // Resources without spans still come back as a Spannable, so callers can treat both cases
        // the same way.
        return new SpannableString(text);
    }

    /**
     * Returns a cached bitmap for the profile's pid right away when one exists, ignoring
     * photoBitmap. Otherwise both sides are halved while both exceed 400 px: 1600x1200 goes to
     * 800x600 and then 400x300, for scale 4. A scaled photo is saved at full quality, decoded back
     * at 1/scale, recycled, and saved again as a quality-70 thumbnail. On the scaled path the
     * input bitmap is recycled, so callers must use only the returned one.
     */
    public static Bitmap cropPhotoThumbnail(Context context, Bitmap photoBitmap, CircleProfile user) {
        CacheMediator cacheMediator = CacheMediator.getInstance();
        if (user != null) {
            Bitmap cachedPhotoBitmap = cacheMediator.getCachedPhotoBitmap(user.getPid());
            if (cachedPhotoBitmap != null) {
                AppLog.logDebug(TAG, "bitmap cache hit: " + user.getPid());
                return cachedPhotoBitmap;
            }
        }
        int width = photoBitmap.getWidth();
        int height = photoBitmap.getHeight();
        AppLog.logDebug(TAG, "bitmap byte[] w,h=" + width + "," + height);
        int scale = 1;
        // Halving stops as soon as either side is 400 or less, so scale stays a power of two,
        // which is what inSampleSize uses exactly.
        while (width > 400 && height > 400) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }
        AppLog.logDebug(TAG, "scaled bitmap byte[] w,h=" + width + "," + height + ", scale=" + scale);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (scale != 1) {
            // The full-size JPEG is stored both in the shared sBlobCache and as the profile's
            // photo data before the thumbnail is made.
            boolean compressed = photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] photoData = cacheMediator.sBlobCache = stream.toByteArray();
            if (user != null) {
                user.setPhotoData(photoData);
            }
            // If compression fails, the input bitmap is recycled and null is returned, so no
            // thumbnail or cache entry is made.
            if (!compressed) {
                AppLog.logWarning(TAG, "Failed to compress photo to JPEG");
                photoBitmap.recycle();
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding with inSampleSize equal to scale gives the reduced dimensions found above,
            // for example 400x300 from 1600x1200 at scale 4.
            options.inSampleSize = scale;
            // Recycled before decoding because the JPEG bytes now carry the image and the original
            // pixels are no longer needed.
            photoBitmap.recycle();
            byte[] blob = cacheMediator.sBlobCache;
            photoBitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
            AppLog.logDebug(TAG, "makePhotoThumbnail bloblen=" + cacheMediator.sBlobCache.length);
            ByteArrayOutputStream thumbStream = new ByteArrayOutputStream();
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 70, thumbStream);
            // sBlobCache is overwritten with the smaller thumbnail bytes, while the profile's
            // photo data keeps the full-quality copy stored earlier.
            cacheMediator.sBlobCache = thumbStream.toByteArray();
            if (user != null && user.getPid() != null) {
                user.setBitmapFromPhotoData(context, cacheMediator.sBlobCache);
            }
        } else if (user != null && user.getPhotoData() == null) {
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            cacheMediator.sBlobCache = stream.toByteArray();
            AppLog.logDebug(TAG, "makePhotoThumbnail ublblen=" + cacheMediator.sBlobCache.length);
            user.setPhotoData(cacheMediator.sBlobCache);
        }
        // Every path that reaches here caches the result, under a null key when there is no
        // profile or pid.
        if (user != null && user.getPid() != null) {
            cacheMediator.updatePhotoBitmapCache(user.getPid(), photoBitmap);
        } else {
            cacheMediator.updatePhotoBitmapCache(null, photoBitmap);
        }
        return photoBitmap;
    }

    /**
     * Without a profile, the rounded bitmap is recorded only under the null cache key.
     */
    public static Drawable makeRoundDrawable(Context context, Bitmap photoBitmap) {
        return makeRoundProfileDrawable(context, photoBitmap, null);
    }

    /**
     * Returns null for a null context or bitmap. Otherwise the bitmap is center-cropped to a
     * square, reduced and cached by cropPhotoThumbnail, and wrapped in a circular anti-aliased
     * RoundedBitmapDrawable. When the profile already has a cached bitmap, that cached bitmap is
     * drawn instead of the new one. The final bitmap is stored on the profile and cached again
     * under its pid.
     */
    public static Drawable makeRoundProfileDrawable(Context context, Bitmap photoBitmap, CircleProfile user) {
        AppLog.logDebug(TAG, "makeRoundDrawable context,bitmap,profile=" + context + "," + photoBitmap + "," + user);
        if (context == null) {
            AppLog.logDebugWithThrowable(TAG, "makeRoundDrawable null context", new Exception());
            return null;
        }
        if (photoBitmap == null) {
            AppLog.logDebug(TAG, "makeRoundDrawable null bitmap");
            return null;
        }

        CacheMediator cacheMediator = CacheMediator.getInstance();

        final int w = photoBitmap.getWidth();
        final int h = photoBitmap.getHeight();
        AppLog.logDebug(TAG, "made square bitmap w,h=" + w + "," + h);
        int x = 0;
        int y = 0;
        int sideLength = w;
        // Landscape and square images lose equal strips from the left and right, portrait ones
        // from the top and bottom. 300x200 gives x = 150 - 100 = 50 with side 200, and 200x300
        // gives y = 50.
        if (w >= h) {
            x = w/2 - h/2;
            sideLength = h;
        } else {
            y = h/2 - w/2;
        }
        photoBitmap = Bitmap.createBitmap(photoBitmap,x,y,sideLength,sideLength);
        photoBitmap = cropPhotoThumbnail(context, photoBitmap, user);
        AppLog.logDebug(TAG, "made square bitmap profile=" + user);
        AppLog.logDebug(TAG, "made square bitmap sq w,h=" + photoBitmap.getWidth() + "," + photoBitmap.getHeight());
        AppLog.logDebug(TAG, "made square bitmap x,y=" + x + "," + y);
        AppLog.logDebug(TAG, "made square bitmap sideLength="+sideLength);
        RoundedBitmapDrawable circledrawable =
            RoundedBitmapDrawableFactory.create(context.getResources(), photoBitmap);
        circledrawable.setCircular(true);
        circledrawable.setAntiAlias(true);
        if (user != null) {
            user.setPhotoBitmap(photoBitmap);
            if (user.getPid() != null) {
                cacheMediator.updatePhotoBitmapCache(user.getPid(), photoBitmap);
            }
        } else {
            cacheMediator.updatePhotoBitmapCache(null, photoBitmap);
        }
        return circledrawable;
    }

    /**
     * Returns true when the first child's height plus the scroll view's top and bottom padding is
     * greater than the scroll view's height, meaning the content needs scrolling. It returns false
     * when there is no child. Before layout both heights are 0, so the result is false.
     */
    public static boolean isContentShorterThanView(ScrollView scrollView) {
        View child = scrollView.getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            return scrollView.getHeight() < childHeight +
                scrollView.getPaddingTop() + scrollView.getPaddingBottom();
        }
        return false;
    }

    /**
     * JPEG quality used by bitmapToJpegBytes; 100 is the highest quality and the largest output.
     */
    private static final int bitmapCompressQuality = 100;

    /**
     * Returns null for a null bitmap. Otherwise it returns the JPEG bytes as written, whatever
     * compress reports. Closing the byte stream cannot affect the array already taken.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        byte[] retArray;

        if (bitmap == null) {
            AppLog.logDebug(TAG, "null bitmap can't be compressed");
            return null;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, bitmapCompressQuality, stream);
        retArray = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException e) {
            AppLog.logDebug(TAG, "Could not close data stream");
            e.printStackTrace();
        }

        AppLog.logDebug(TAG, "Done converting bmp to data array");

        return retArray;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the help screen. videoUrl may be
     * null, and the extra is then still present with a null value.
     */
    public static void startHelpActivity(Context ctx, int titleId, int bodyId, String videoUrl) {
        Intent intent = new Intent();
        intent.setClass(ctx, HelpActivity.class);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPHEADERRESID", titleId);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPBODYRESID", bodyId);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPVIDEOURL", videoUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Plain start with no flags, so the prep dashboard goes on top of the caller's task.
     */
    public static void startPrepDashboard(AppCompatActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PrepDashboardActivity.class);
        activity.startActivity(intent);
    }

    // overloaded
    public static void showHelp(Activity activity, int headerResId, String msg) {
        // This overload sends the body as text under EXTRA_HELPBODY instead of a resource id. The
        // intent names the application context, but it is started from the activity, so it stays
        // in the activity's task.
        Context context = activity.getApplicationContext();
        Intent intent = new Intent();
        intent.setClass(context, HelpActivity.class);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPHEADERRESID", headerResId);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPBODY", msg);
        activity.startActivity(intent);
    }

    /**
     * Same as showHelpWithVideo with no video.
     */
    public static void showHelp(Activity activity, int headerResId, int bodyResId) {
        showHelpWithVideo(activity, headerResId, bodyResId, null);
    }

    /**
     * Sends the same extras as startHelpActivity but starts from the activity, so no new-task flag
     * is needed.
     */
    public static void showHelpWithVideo(Activity activity, int headerResId, int bodyResId, String videoUrl) {
        Context context = activity.getApplicationContext();
        Intent intent = new Intent();
        intent.setClass(context, HelpActivity.class);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPHEADERRESID", headerResId);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPBODYRESID", bodyResId);
        intent.putExtra("com.telleria.circlehome.EXTRA_HELPVIDEOURL", videoUrl);
        activity.startActivity(intent);
    }

    /**
     * The bitmap is stored on the profile first so makeRoundProfileDrawable can crop and cache it.
     * That call may replace it with a cached or reduced bitmap. FIT_XY stretches the round
     * drawable to the view's bounds.
     */
    public static void setProfilePhoto(Context context, CircleProfile user, Bitmap bitmap, ImageView avatarView){
        user.setPhotoBitmap(bitmap);
        avatarView.setImageDrawable(makeRoundProfileDrawable(context, user.getPhotoBitmap(), user));
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * A classification with rank above 0 gives "brand • model (type label)", for example brand B,
     * model M and type label T give "B • M (T)". An empty model adds nothing, and a type without a
     * label resource skips the parentheses. With no usable classification the alias is used, then
     * the uid, and otherwise "". A null DeviceInfo also gives "".
     */
    public static String getDeviceDescription(DeviceInfo deviceInfo, Context context) {
        String description = "";
        if (deviceInfo != null) {
            Classification c = deviceInfo.getClassification();
            if (c != null && c.getRank() > 0) {
                description = c.getBrand();

                String model = c.getModel();
                // getModel must not be null here, since isEmpty is called on it directly.
                description += (model.isEmpty() ? model : String.format(" • %s", model));

                Integer fingId = c.getFingResId(c.getType());
                description += (fingId != null ? String.format(" (%s)", context.getString(fingId)) : "");
            } else {
                String alias = deviceInfo.getAlias();
                if (Validation.isNotEmpty(alias)) {
                    description = alias;
                    AppLog.logError(TAG, "gDDD alias " + alias);
                } else {
                    String uid = deviceInfo.getUid();
                    if (Validation.isNotEmpty(uid)) {
                        description = uid;
                        AppLog.logError(TAG, "gDDD uid " + uid);
                    } else {
                        AppLog.logDebug(TAG, "gDDD unable to get valid description, return empty");
                    }
                }
            }
        } else {
            AppLog.logDebug(TAG, "Received null DeviceInfo, return empty");
        }
        return description;
    }

    /**
     * The home profile gets the home icon. Any other profile gets a round letter tile of its
     * initial, sized dimen by dimen pixels, in the flavor_profile color and the branded font. That
     * font may be null when the style names none.
     */
    public static Drawable getProfileIcon(Context context, CircleProfile item, int dimen) {
        Drawable drawable;
        if (item.isHomeProfile()) {
            drawable = context.getDrawable(R.drawable.ic_home_white);
        } else {
            String letter = item.getInitial();
            int colorResId = R.color.flavor_profile;
            int color = context.getResources().getColor(colorResId);
            drawable = LetterDrawable.builder()
                .beginConfig()
                .width(dimen)
                .height(dimen)
                .useFont(getBrandedTypeface(context))
                .endConfig()
                .round()
                .build(letter, color);
        }
        return drawable;
    }

    /**
     * Reads fontFamily from the BrandedFont style. The TypedArray is recycled right after reading,
     * as the framework expects. A style without a font resource gives id 0 and a null Typeface.
     */
    public static Typeface getBrandedTypeface(Context context) {
        // get font family
        TypedArray a = context.obtainStyledAttributes(R.style.BrandedFont,
            new int[] { android.R.attr.fontFamily });
        int fontId = a.getResourceId(0, 0);
        a.recycle();

        Typeface typeface = null;
        if (fontId != 0) {
            typeface = ResourcesCompat.getFont(context, fontId);
        }
        return typeface;
    }

    public static void showKeyboard(Context contect, View view) {
        InputMethodManager imm = (InputMethodManager) contect.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even when the user has not interacted with the view.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideKeyboard(Context contect, View view) {
        InputMethodManager imm = (InputMethodManager) contect.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The view's window token chooses which window's keyboard is hidden; the returned flag is
        // only logged.
        boolean ret = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        AppLog.logDebug(TAG, "hideSoftIME context=" + contect + ", view="+view + ", b=" + ret);
    }

    /**
     * Passing isView false makes the applicable days from bedTimeInfo take the highlight color.
     */
    public static void applyBedTimeDays(Context context, ViewGroup weekdaysParentView, BedTimeInfo bedTimeInfo) {
        applyBedTimeDayColors(context, weekdaysParentView, bedTimeInfo, false);
    }

    /**
     * A running VPN stops the flow with an alert before anything else. A stored vcToken means the
     * device is already registered, so the QR screen opens straight away. Otherwise
     * RegisterVCDeviceTask runs in a QueueTaskRunner tied to the activity, and onVcRegistered
     * continues with its result. The activity must be an AppCompatActivity for that runner.
     */
    public static void checkVcAndStart(Activity activity) {
        // The application context outlives the activity and is what startShowQr receives, which is
        // why that method sets FLAG_ACTIVITY_NEW_TASK.
        final Context context = activity.getApplicationContext();
        if (NetworkUtils.isVpnActive()) {
            AlertDialogHelper.showAlertFromResources(activity, R.string.disable_vpn, R.string.disable_vpn_msg, R.string.ok);
            return;
        }

        String vcToken = CircleDatabase2.getDatabase(activity).getValue("vcToken");
        if (Validation.isNotEmpty(vcToken)) {
            startShowQr(context);
        } else {
            Task task = new RegisterVCDeviceTask(activity);
            task.setCallback((ResultCallback<Boolean>) result -> onVcRegistered(activity, context, result));
            FragmentTaskRunner taskRunner = new QueueTaskRunner();
            taskRunner.addTask(task);
            taskRunner.executeForActivity((AppCompatActivity)activity);
        }
    }

    /**
     * Only an explicit true counts as success: it opens the QR screen and records that the kid app
     * mode was chosen. Both null and false show the registration error on the activity.
     */
    private static void onVcRegistered(Activity activity, Context context, Boolean result) {
        AppLog.logDebug(TAG, "RegisterVCDeviceTask result=" + result);
        if (result != null && result) {
            startShowQr(context);

            AppEventLogger.INSTANCE.trackAppModeSelected(context, AppMode.KID);
        } else {
            UiHelper.showRegistrationError(activity);
        }
    }

    /**
     * Exactly one profile leads to the setup outro. Zero or several lead to the
     * confirm-add-profile screen.
     */
    public static void navigateAfterProfileCount(Activity activity) {
        if (CacheMediator.getInstance().getUserProfileCount() == 1) {
            UiHelper.startProfileSetupOutro(activity);
        } else {
            UiHelper.goToConfirmAddProfile(activity);
        }
    }

    /**
     * Plain start with no flags, on top of the caller.
     */
    public static void startProfileSetupOutro(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ProfileSetupOutroActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the app's store listing through a market: URI built from the package name CircleUtils
     * reports.
     */
    public static void openStoreListing(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + CircleUtils.getAppPackageName()));
        activity.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because callers pass the application context, which cannot
     * start an activity in an existing task.
     */
    private static void startShowQr(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ShowQRActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Rotates about the origin through a Matrix; createBitmap sizes the result to the rotated
     * bounds, so 90 degrees turns 400x300 into 300x400. Filtering smooths non-right angles. The
     * source bitmap is not recycled.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotationDegrees)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        AppLog.logDebug(TAG, "bitmap rotated " + rotationDegrees + " degrees");
        return rotatedBitmap;
    }

    /**
     * The drawable is drawn at its intrinsic size into a new ARGB_8888 bitmap. resId must name a
     * drawable with a positive intrinsic width and height, since those values set the bitmap's
     * size.
     */
    public static Bitmap drawableToBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
            drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Finds the framework's internal hour, minute and AM/PM NumberPickers by their system id names
     * and styles each of them. This expects the spinner layout whose child pickers carry those
     * ids.
     */
    public static void styleTimePicker(TimePicker timePicker) {
        timePicker.getContext();

        ArrayList<NumberPicker> pickers = new ArrayList<NumberPicker>();

        Resources system = Resources.getSystem();
        int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
        int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");
        int amPmId = system.getIdentifier("amPm", "id", "android");

        NumberPicker hourNumberPicker = timePicker.findViewById(hourNumberPickerId);
        NumberPicker minuteNumberPicker = timePicker.findViewById(minuteNumberPickerId);
        NumberPicker amPmNumberPicker = timePicker.findViewById(amPmId);

        pickers.add(hourNumberPicker);
        pickers.add(minuteNumberPicker);
        pickers.add(amPmNumberPicker);

        for (NumberPicker picker : pickers) {
            styleNumberPicker(picker);
        }
    }

    /**
     * Sets the divider through setDividerColor, then reaches the private mSelectorWheelPaint by
     * reflection to set the wheel's text size (pixels from the standard dimension), color and
     * branded font, with fake bold when the font exists. If the field is missing or blocked, a
     * warning is logged and the wheel keeps its own paint.
     */
    public static void styleNumberPicker(NumberPicker picker) {
        Context context = picker.getContext();

        int dividerColor = context.getResources().getColor(R.color.primary_variant);
        int textColor = ContextCompat.getColor(context, R.color.flavor_text_secondary);
        float textSize = context.getResources().getDimension(R.dimen.standard);

        UiHelper.setDividerColor(picker, dividerColor);

        Typeface typeface = getBrandedTypeface(context);

        Field f = null;
        try {
            f = picker.getClass().getDeclaredField("mSelectorWheelPaint");
            f.setAccessible(true);
            Paint p = (Paint) f.get(picker);
            p.setTextSize(textSize);
            p.setColor(textColor);
            if (typeface != null) {
                p.setTypeface(typeface);
                p.setFakeBoldText(true);
            }
        } catch (NoSuchFieldException e) {
            AppLog.logWarning(TAG, "setNumberPickerTextColor: " + e);
        } catch (IllegalAccessException e) {
            AppLog.logWarning(TAG, "setNumberPickerTextColor: " + e);
        }

        // The editable child draws the selected value separately from the wheel paint, so it gets
        // the same color, pixel size and bold font to match.
        int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if(child instanceof EditText) {
                ((EditText)child).setTextColor(textColor);
                ((EditText)child).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                ((EditText)child).setTypeface(typeface, Typeface.BOLD);
            }
        }
    }

    /**
     * Needs exactly seven children, one TextView per day; any other count leaves the views
     * unchanged. Child idx takes its color from daysOpt[idx], as filled by getApplicableDays:
     * applicable days get flavor_text_secondary and the rest secondary_variant. With isView true
     * or no BedTimeInfo, the array stays all false and every day shows the unselected color.
     */
    public static void applyBedTimeDayColors(Context context, ViewGroup daysParent, BedTimeInfo bedTimeInfo, boolean isView) {
        int numDays = daysParent.getChildCount();
        if (numDays != 7) {
            return;
        }
        Resources res = context.getResources();

        boolean[] daysOpt = new boolean[7];
        if (bedTimeInfo != null && !isView) {
            bedTimeInfo.getApplicableDays(daysOpt);
        }
        for (int idx = 0; idx < numDays; idx++) {
            TextView dayView = ((TextView)daysParent.getChildAt(idx));
            if (daysOpt[idx]) {
                dayView.setTextColor(res.getColor(R.color.flavor_text_secondary));
            } else {
                dayView.setTextColor(res.getColor(R.color.secondary_variant));
            }
        }
    }

    /**
     * bend is the resting color drawn as content and bst the ripple color. With no mask layer, the
     * content bounds the ripple.
     */
    private static Drawable createRippleDrawable(int bend, int bst) {
        return new RippleDrawable(createColorStateList(bst), new ColorDrawable(bend), null);
    }

    /**
     * The single empty state set matches every view state, so pressed is used whatever the state.
     */
    public static ColorStateList createColorStateList(int pressed) {
        return new ColorStateList(new int[][]{new int[0],},
            new int[]{pressed}
        );
    }

    /**
     * Resolves both color resources with the context's theme before building the ripple.
     */
    public static Drawable createRippleFromResources(Context context, int idNormal, int idPressed) {
        return createRippleDrawable(ContextCompat.getColor(context, idNormal), ContextCompat.getColor(context, idPressed));
    }

    /**
     * Opens the help screen, logs the button click, and then stores "viewedRestrictAppDeletionIOS"
     * as "true", so the viewed state is recorded even before the user reads the help.
     */
    public static void showIosAppDeletionHelp(Activity activity) {
        AppLog.logError(TAG, "showHelpActivityForiOSAppDeletion");
        UiHelper.showHelp(activity, R.string.help_ios_app_deletion_title,
                R.string.help_ios_general_app_deletion_msg);
        Context context = activity.getApplicationContext();
        AppEventLogger.INSTANCE.trackClickedIosKidAppDeletionButton(context);

        SecureStore db = CircleMediaDatabase.get(context);
        db.storeValue("viewedRestrictAppDeletionIOS", "true");
    }

    public static void setStatusBarColor(Context context, Window window, int colorResId) {
        View decorView = window.getDecorView();
        // Clearing LIGHT_STATUS_BAR with a mask keeps the other visibility flags and switches the
        // status bar icons to their light form for the new color.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        window.setStatusBarColor(ContextCompat.getColor(context, colorResId));
    }

    /**
     * Scans NumberPicker's declared fields for the private mSelectionDivider and replaces it with
     * a solid ColorDrawable. Errors are logged at info level. If no field has that name, nothing
     * changes.
     */
    public static void setDividerColor(NumberPicker picker, int color) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    AppLog.logInfo(TAG, e.toString());
                } catch (Resources.NotFoundException e) {
                    AppLog.logInfo(TAG, e.toString());
                } catch (IllegalAccessException e) {
                    AppLog.logInfo(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Each known location reads its own "show…Tip" flag, which counts as true when absent. Unknown
     * locations are never eligible. An eligible tip makes the container visible and logs the tip
     * ids. The TipsFragment is added to R.id.fragment_container_view in every case, with the
     * arrays and location as arguments. The commit is asynchronous, so the fragment appears after
     * the transaction runs.
     */
    public static void showTipFragment(Context context, String location, String[] tipDescArray, String[] tipUrlArray, String[] tipIdArray, FragmentContainerView fragmentContainer, AppCompatActivity activity) {
        SecureStore db = CircleMediaDatabase.get(context);
        boolean isTipEligible = false;
        switch(location) {
            case "tip_location_timelimits":
                isTipEligible = db.getValue("showTimeLimitsTip", "true").equals("true");
                break;
            case "tip_location_profile_device":
                isTipEligible = db.getValue("showProfileDeviceTip", "true").equals("true");
                break;
            case "tip_location_usage":
                isTipEligible = db.getValue("showUsageTip", "true").equals("true");
                break;
            case "tip_location_history":
                isTipEligible = db.getValue("showHistoryTip", "true").equals("true");
                break;
            case "tip_location_filter":
                isTipEligible = db.getValue("showFilterTip", "true").equals("true");
                break;
        }
        if (isTipEligible) {
            fragmentContainer.setVisibility(View.VISIBLE);
            AppEventLogger.INSTANCE.trackRecommendationToastShown(context, Arrays.asList(tipIdArray));
        }

        Bundle args = new Bundle();
        args.putStringArray("tip_description", tipDescArray);
        args.putStringArray("tip_url", tipUrlArray);
        args.putString("tip_location", location);
        args.putStringArray("tip_id", tipIdArray);

        activity.getSupportFragmentManager()
            .beginTransaction().setReorderingAllowed(true)
            .add(
            R.id.fragment_container_view,
            TipsFragment.class,
            args
        ).commit();
    }

    /**
     * An empty or null code shows the unknown text. Otherwise substrings are tested in order:
     * "evasion" or "bad" give the bad text, then "ok" or "managed" give the good text, and
     * anything else gives the warning text. Order matters: "bad_ok" shows bad because "bad" is
     * tested first.
     */
    public static String getVpnStatusText(Context context, String statusCode)
    {
        Resources res = context.getResources();
        String strStatus = res.getString(R.string.vpnstatus_unknown);
        if(Validation.isNotEmpty(statusCode))
        {
            if (statusCode.contains("evasion")) {
                strStatus = res.getString(R.string.vpnstatus_bad);
            } else if (statusCode.contains("bad")) {
                strStatus = res.getString(R.string.vpnstatus_bad);
            } else if (statusCode.contains("ok")) {
                strStatus = res.getString(R.string.vpnstatus_good);
            } else if (statusCode.contains("managed")) {
                strStatus = res.getString(R.string.vpnstatus_good);
            } else {
                strStatus = res.getString(R.string.vpnstatus_warning);
            }
        }
        return strStatus;
    }

    public static void startRotateAnimation(View view, boolean clockwise,
        int durationMs) {
        // clockwise true animates from 0 to -360 degrees and false from 0 to 360, about the view's
        // center.
        RotateAnimation rotateAnimation = new RotateAnimation(0, (clockwise ? -360 : 360),
            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(durationMs);
        // Infinite linear repeats give a constant-speed spin with no ease at the ends.
        // setAttribute-style setAnimation attaches it, and with the default start time it runs
        // from the next frame the view draws.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        view.setAnimation(rotateAnimation);
    }

    /**
     * The duration comes from the spinner_duration integer resource so every spinner turns at the
     * same speed.
     */
    public static void startSpinner(View spin, boolean clockwise, Context context) {
        int durationMs = context.getResources().getInteger(R.integer.spinner_duration);
        startRotateAnimation(spin, clockwise, durationMs);
    }

    /**
     * Opens the QR scan screen with hwFlow off.
     */
    public static void applyDefaultStyle(LoadingBaseActivity activity) {
        UiHelper.applyStyle(activity, false /* hwFlow */);
    }

    /**
     * The title color goes through ViewUtils. The background is set only when the activity has a
     * support action bar.
     */
    public static void setActionBarColor(AppCompatActivity activity, int titleFgColor, int color) {
        ViewUtils.setActionBarTitleColor(activity, titleFgColor);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /**
     * Resolves the secondary color with the context's theme.
     */
    public static int getSecondaryColor(Context context) {
        return ContextCompat.getColor(context, R.color.secondary);
    }

    /**
     * Sets an absolute rotation of 180 or 0 degrees rather than adding to the current one, so
     * repeated calls with the same flag change nothing. A null view is skipped.
     */
    public static void rotateChevron(ImageView imageView, boolean clockwise) {
        if (imageView == null) {
            AppLog.logDebug(TAG, "rotateChevron null, skipping");
            return;
        }

        float rotation = (clockwise) ? 180 : 0;
        imageView.setRotation(rotation);
    }

    public static boolean isInRangeB(int digits) {
        // Integer division makes the bounds 64 to 191, or 256 and up.
        return (digits >= 128 / 2 && digits <= 383 / 2) || digits >= 256;
    }

    public static boolean isInRangeC(int digits) {
        // Integer division makes the bounds 192 to 255 inclusive.
        return digits >= 384 / 2 && digits <= 511 / 2;
    }

    /**
     * True for the privacy and safety switches (ids 192 to 255, see isInRangeC), which block
     * rather than allow; Profile splits its category switches by this.
     */
    public static boolean isBlockedCategory(int id) {
        // Ids of 256 and up fall under isInRangeB instead, so they are not counted as blocked
        // here.
        return isInRangeC(id);
    }

    /**
     * Raises value to min, then lowers it to max. When min exceeds max, max wins: clamp(5, 10, 3)
     * goes to 10 and then to 3. NaN fails both comparisons and is returned unchanged.
     */
    public static float clamp(float value, float min, float max) {
        if (value < min) {
            value = min;
        }
        return !(value > max) ? value : max;
    }

    /**
     * Swaps in a new ProfileSyncFragment that runs execInThread, removing prevFrag first when
     * given, with fade animations. The fragment is added over android.R.id.content.
     * commitAllowingStateLoss lets this run after the activity's state is saved, at the cost of
     * losing the change if the activity is restored. Callers keep the returned fragment to pass as
     * prevFrag next time.
     */
    public static ProfileSyncFragment replaceWithFragment(FragmentManager fragmentManager, Fragment prevFrag, FragmentSyncTask execInThread) {
        ProfileSyncFragment syncFragment = new ProfileSyncFragment(execInThread);
        FragmentTransaction transaction = fragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.frag_fadein, R.anim.frag_fadeout);
        if (prevFrag != null) {
            transaction = transaction.remove(prevFrag);
        }
            transaction.add(android.R.id.content, syncFragment)
            .commitAllowingStateLoss();
        return syncFragment;
    }

    /**
     * When the pause feature is off, both buttons show disabled artwork and share one
     * PremiumFeatureClickListener, which leads to nextClass. When it is on, only the artwork
     * changes: click listeners are not touched, so the caller must set them, and a premium
     * listener set earlier stays.
     */
    public static void setupPauseButtons(ImageView pauseOnButton, ImageView pauseOffButton, Class nextClass) {
        boolean isPremiumUser = FeatureRegistry.isFeatureEnabled(Constants.FEATURE.PAUSE, true);
        if (!isPremiumUser) {
            String pauseValue = Constants.FEATURE.PAUSE.toString();
            PremiumFeatureClickListener listener = new PremiumFeatureClickListener(pauseValue, R.drawable.image_pause_empty, R.string.pause_premium, nextClass);
            pauseOffButton.setBackgroundResource(R.drawable.pause_stroke_disabled);
            pauseOffButton.setImageResource(R.drawable.pause_bars_disabled);
            pauseOffButton.setOnClickListener(listener);
            pauseOnButton.setBackgroundResource(R.drawable.pause_stroke_disabled);
            pauseOnButton.setImageResource(R.drawable.pause_bars_disabled);
            pauseOnButton.setOnClickListener(listener);
        } else {
            pauseOffButton.setBackgroundResource(R.drawable.pause_stroke);
            pauseOffButton.setImageResource(R.drawable.pause_bars_off);
            pauseOnButton.setBackgroundResource(R.drawable.pause_solid);
            pauseOnButton.setImageResource(R.drawable.pause_bars_on);
        }
    }

    /**
     * Single-button version of setupPauseButtons with the same rule: the enabled branch changes
     * only the background and leaves any existing click listener.
     */
    public static void setupPauseButton(Context context, Button pauseButton, Class nextClass) {
        boolean isPremiumUser = FeatureRegistry.isFeatureEnabled(Constants.FEATURE.PAUSE, true);
        if (!isPremiumUser) {
            String pauseValue = Constants.FEATURE.PAUSE.toString();
            PremiumFeatureClickListener listener = new PremiumFeatureClickListener(pauseValue, R.drawable.image_pause_empty, R.string.pause_premium, nextClass);
            pauseButton.setBackground(ContextCompat.getDrawable(context, R.drawable.background_disabled));
            pauseButton.setOnClickListener(listener);
        } else {
            Drawable background = ContextCompat.getDrawable(context, R.drawable.selector_button);
            pauseButton.setBackground(background);
        }
    }

    /**
     * Below 5 minutes the text is "< 5" plus the m abbreviation with no space. From 5 up, it is
     * the compact formatInsightsSummary text.
     */
    public static String formatShortDuration(Context context, int minuteCount) {
        if (minuteCount < 5) {
            return "< 5" + context.getString(R.string.timestamp_m);
        } else {
            return formatInsightsSummary(context, minuteCount);
        }
    }

    /**
     * Under one minute it shows the reward-only label. The hour word depends on what follows:
     * exactly 60 gives "1 hour", 75 gives "1 hr 15 mins", and 120 gives "2 hours". Minutes use the
     * long words only when there is no hour part, with singular forms for exactly one minute.
     */
    public static String formatDurationText(int minuteCount, Context context) {
        AppLog.logError(TAG,"Making item time string. minuteCount=" + minuteCount);
        StringBuilder itemTime = new StringBuilder();
        if (minuteCount < 1) {
            itemTime.append(context.getString(R.string.rewardonly));
        } else {
            int numHours = minuteCount / 60;
            int numMins = minuteCount % 60;
            if (numHours == 1 && numMins == 0) {
                itemTime.append(numHours + " " + context.getString(R.string.timestamp_hour));
            } else if (numHours == 1 && numMins > 0) {
                itemTime.append(numHours + " " + context.getString(R.string.timestamp_hr));
            } else if (numHours >= 2 && numMins == 0) {
                itemTime.append(numHours + " " + context.getString(R.string.timestamp_hours));
            } else if (numHours >= 2 && numMins > 0){
                itemTime.append(numHours + " "  + context.getString(R.string.timestamp_hrs));
            }
            if (numHours <= 0 && numMins > 0) {
                itemTime.append(" " + numMins + " " + (numMins == 1 ? context.getString(R.string.timestamp_minute) : context.getString(R.string.timestamp_minutes)));
            } else if (numMins > 0){
                itemTime.append(" " + numMins + " " + (numMins == 1 ? context.getString(R.string.timestamp_min) : context.getString(R.string.timestamp_mins)));
            }
        }
        return itemTime.toString();
    }

    /**
     * Uses upper-cased abbreviations: 125 gives "2 HR 5 MIN", 120 gives "2 HR", and anything under
     * 5 gives "< 5 MIN". Upper-casing follows the default locale.
     */
    public static String formatMinuteCount(int minuteCount, Context context) {
        AppLog.logError(TAG,"Making item time string. minuteCount=" + minuteCount);
        StringBuilder itemTime = new StringBuilder();
        String minutesAbbr = context.getString(R.string.timestamp_min).toUpperCase();
        if (minuteCount < 5) {
            itemTime.append("< 5 " + minutesAbbr);
        } else {
            int numHours = minuteCount / 60;
            if (numHours > 0) {
                itemTime.append(numHours + " " + context.getString(R.string.timestamp_hr).toUpperCase());
            }
            int numMins = minuteCount % 60;
            if (numHours <= 0 && numMins < 5) {
                itemTime.append("< 5 " + minutesAbbr);
            } else if (numMins > 0){
                itemTime.append(" " + numMins + " " + minutesAbbr);
            }
        }
        return itemTime.toString();
    }

    /**
     * Up to four instruction rows are filled. Entry index goes to row index + 1, which is made
     * visible with that number and text. Null or empty entries leave their row as the layout had
     * it, while the remaining rows keep their own numbers, so steps can skip. More than four
     * entries would overrun the four-row array. useGenericName hides the continue button and
     * removes its click listener.
     */
    public static void setInstructions(View view, boolean useGenericName, CharSequence[] instructions, int upperImageId, boolean showImage) {
        View instruction1 = view.findViewById(R.id.adddevice_instruction1);
        View instruction2 = view.findViewById(R.id.adddevice_instruction2);
        View instruction3 = view.findViewById(R.id.adddevice_instruction3);
        View instruction4 = view.findViewById(R.id.adddevice_instruction4);

        View btnContinue = view.findViewById(R.id.btnContinue);
        ImageView mainImage = view.findViewById(R.id.imgMain);

        if (useGenericName) {
            btnContinue.setVisibility(View.GONE);
            btnContinue.setOnClickListener(null);
        }

        // The image is always set, even when it is then hidden.
        mainImage.setImageResource(upperImageId);
        if (!showImage) {
            mainImage.setVisibility(View.GONE);
        }

        View[] instructionsViewArray = new View[4];
        instructionsViewArray[0] = instruction1;
        instructionsViewArray[1] = instruction2;
        instructionsViewArray[2] = instruction3;
        instructionsViewArray[3] = instruction4;

        for (int index = 0; index < instructions.length; ++index) {
            if ((instructions[index] != null) && (instructions[index].length() != 0)) {
                View instruction = instructionsViewArray[index];
                instruction.setVisibility(View.VISIBLE);
                TextView tvNumber = instruction.findViewById(R.id.txtAddDeviceStep);
                tvNumber.setText(String.valueOf(index + 1));
                TextView tvInstruction = instruction.findViewById(R.id.txtAddDeviceInstruction);
                tvInstruction.setText(instructions[index]);
            }
        }
    }

    /**
     * Only a NumberPicker is configured; null or any other view is ignored. Its range spans
     * exactly the indexes of Constants.minuteLabels and wraps around.
     */
    public static void setupTimeLimitPicker(View timePicker) {
        if (timePicker != null && timePicker instanceof NumberPicker) {
            NumberPicker numPicker = (NumberPicker) timePicker;
            numPicker.setMinValue(0);
            numPicker.setMaxValue(Constants.minuteLabels.length - 1);
            numPicker.setDisplayedValues(Constants.minuteLabels);
            numPicker.setWrapSelectorWheel(true);
        }
    }

    /**
     * The old labels and listener are cleared before the range changes. Otherwise the old labels
     * could be indexed with the new range, and the old listener could fire when the value is
     * clamped. displayedValues must then hold at least maxValue - minValue + 1 entries for
     * setDisplayedValues to accept it. Blocking descendant focus keeps the inner text field, and
     * with it the keyboard, from taking focus.
     */
    public static void setupNumberPicker(NumberPicker np, int minValue, int maxValue, String[] displayedValues, NumberPicker.OnValueChangeListener listener) {
        AppLog.logDebug(TAG, String.format(Locale.ENGLISH, "setupNP minValue=%d maxValue=%d,", minValue, maxValue));

        for (int idx = 0; idx < displayedValues.length; ++idx) {
            AppLog.logDebug(TAG, "setupNP displayed[" + idx + "]=" + displayedValues[idx]);
        }

        np.setDisplayedValues(null);
        np.setOnValueChangedListener(null);
        np.setMinValue(minValue);
        np.setMaxValue(maxValue);
        np.setWrapSelectorWheel(false);
        np.setDisplayedValues(displayedValues);
        np.setOnValueChangedListener(listener);
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * The base time is lastUsedTod's hour with its minute floored to a quarter. For example, 21:37
     * gives 21:30, and index i shows the base plus minuteStep * i minutes in the short time style.
     * Index 0 is the no-reward label. The no-bedtime label is always appended, so the list holds
     * (endIndex - startIndex) + 1 entries.
     */
    public static ArrayList<String> generateBedTimeDisplayValues(int startIndex, int endIndex, Calendar lastUsedTod, Context context) {
        ArrayList<String> tmpList = new ArrayList<String>();

        Calendar retvalCal = new GregorianCalendar();
        int bassiHour = lastUsedTod.get(Calendar.HOUR_OF_DAY);
        int bassiMinute = lastUsedTod.get(Calendar.MINUTE);
        int floorMinuteVal = floorMinuteToQuarter(bassiMinute);
        AppLog.logDebug(TAG, "generateBedTimePickerDisplayValues" +
                " hourOfDay:" + bassiHour +
                ", minute:" + bassiMinute +
                ", floorMinuteVal:" + floorMinuteVal);

        StringBuilder sb = new StringBuilder();
        for (int i = startIndex; i < endIndex; ++i) {
            if (i == 0) {
                tmpList.add(context.getString(R.string.reward_noreward));
                sb.append(context.getString(R.string.reward_noreward) + "\n");
            } else {
                // Only the time part is formatted, so the fixed day set here never appears, and
                // adding minutes past midnight still shows just the clock time.
                retvalCal.set(2000, 1, 1,
                        bassiHour,
                        floorMinuteVal,
                        0);
                retvalCal.set(Calendar.MILLISECOND, 0);
                retvalCal.add(Calendar.MINUTE, Constants.minuteStep * i);
                String itemName = formatTimeStamp(retvalCal, context);
                tmpList.add(itemName);
                sb.append(itemName + "\n");
            }
        }
        tmpList.add(context.getString(R.string.reward_nobedtimetonight));
        sb.append(context.getString(R.string.reward_nobedtimetonight) + "\n");

        AppLog.logDebug(TAG, "generateBedTimePickerDisplayValues Strings: " + sb.toString());
        return tmpList;
    }

    /**
     * The array always has Constants.optionCount slots, and only those in [startIndex, endIndex)
     * are filled, so the rest stay null. Index 0 is no limit, index 1 is reward-only, and index i
     * is (i - 1) steps of minutes.
     */
    public static String[] generateTimeLimitValues(Context context, int startIndex, int endIndex) {
        // An endIndex above Constants.optionCount overruns the array. Duration slots come from
        // formatDurationText: with step s, index 3 shows 2s minutes.
        String[] strs =  new String[Constants.optionCount];

        for (int i = startIndex; i < endIndex; ++i) {
            if (i == 0) {
                String val = context.getString(R.string.nolimit);
                strs[i] = val;
                AppLog.logError(TAG, "generateArrayListOfTimeLimitPickerValues val: " + val);
            } else if (i == 1) {
                String val = context.getString(R.string.rewardonly);
                strs[i] = val;
                AppLog.logError(TAG, "generateArrayListOfTimeLimitPickerValues val: " + val);
            }  else {
                int minuteCount = Constants.minuteStep * (i - 1);
                String val = formatDurationText(minuteCount, context);
                strs[i] = val;
                AppLog.logError(TAG, "generateArrayListOfTimeLimitPickerValues val: " + val);
            }
        }
        return strs;
    }

    /**
     * The array is sized by Constants.rewardLabels, and unfilled slots stay null. Only index 0 is
     * special, so index i shows minuteStep * i minutes with no offset, unlike
     * generateTimeLimitValues.
     */
    public static String[] generateRewardValues(Context context, int startIndex, int endIndex) {
        String[] tmpList =  new String[Constants.rewardLabels.length];

        for (int i = startIndex; i < endIndex; ++i) {
            if (i == 0 ) {
                String val = context.getString(R.string.reward_noreward);
                tmpList[i] = val;
                AppLog.logError(TAG, "generateArrayListOfTimeLimitPickerValues val: " + val);
            } else {
                int minuteCount = Constants.minuteStep * i;
                String val = formatDurationText(minuteCount, context);
                tmpList[i] = val;
                AppLog.logError(TAG, "generateArrayListOfTimeLimitPickerValues val: " + val);
            }
        }

        return tmpList;
    }

    /**
     * Unlike the display lists, endIndex is inclusive, giving endIndex - startIndex + 1 values.
     * Each value is how many minutes past lastUsedTod index i reaches, measured from the
     * quarter-floored base and never below 0. At 21:37 the base is 21:30, so index i gives
     * minuteStep * i - 7, and index 0 gives 0.
     */
    public static Integer[] generateBedTimeRewardValues(int startIndex, int endIndex, Calendar lastUsedTod) {
        ArrayList<Integer> tmpList = new ArrayList<Integer>();
        Calendar todCal = (Calendar)lastUsedTod.clone();
        todCal.set(Calendar.MILLISECOND, 0);
        Calendar basseCal = (Calendar)todCal.clone();
        basseCal.set(Calendar.MINUTE, (floorMinuteToQuarter(todCal.get(Calendar.MINUTE))));
        basseCal.set(Calendar.MILLISECOND, 0);

        long todMs = todCal.getTimeInMillis();
        long basseMs = basseCal.getTimeInMillis();
        // diffMs holds whole minutes, not milliseconds. Both calendars keep the same seconds, so
        // dividing each by 60000 cancels them and leaves only the minute offset from the quarter.
        int diffMs = (int)((todMs / (1000 * 60))
                - (basseMs / (1000 * 60)));

        StringBuilder sb = new StringBuilder();
        for (int i = startIndex; i <= endIndex; ++i) {
            int num = (Constants.minuteStep * i) - diffMs;
            if(num < 0) {
                num = 0;
            }
            AppLog.logDebug(TAG, "generateBedTimeRewardValues i:" + i + ", extension:" + num);
            tmpList.add(num);
            sb.append(num + "\n");
        }
        AppLog.logDebug(TAG, "generateBedTimeRewardValues: " + sb.toString());

        Integer[] ret = new Integer[tmpList.size()];
        tmpList.toArray(ret);

        return ret;
    }

    /**
     * Puts the continue arrow at the end of the button. The start padding equals the icon size,
     * and the end padding is the pad_xxxlrg dimension.
     */
    public static void setContinueButton(Context context, Button btnContinue) {
        Resources res = context.getResources();

        int iconSize = (int)res.getDimension(R.dimen.iconsize_med);
        int nudgeSize = (int)res.getDimension(R.dimen.pad_xxxlrg);

        btnContinue.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_arrow_continue, 0);
        btnContinue.setPadding(iconSize,0, nudgeSize,0);
    }

    /**
     * The thresholds include their ends: -80 or lower is weak and -60 or higher is strong, so -70
     * is medium.
     */
    public static int getWifiStrengthLabel(float rssi) {
        if (rssi <= -80) {
            return R.string.wifistrength_weak;
        } else if (rssi >= -60) {
            return R.string.wifistrength_strong;
        } else {
            return R.string.wifistrength_medium;
        }
    }

    /**
     * A missing code tints the icon with the warning color. A code containing "ok" only swaps the
     * image to the shield, leaving any earlier tint on the view. Any other code tints it with the
     * bad color.
     */
    public static void setVpnStatusIcon(Context context, ImageView icon, String statusCode) {
        Resources res = context.getResources();
        int warningColor = res.getColor(R.color.vpnstatus_warning, null);

        //Logic to see what the current VPN status is
        if (!Validation.isNotEmpty(statusCode)) {
            icon.setColorFilter(warningColor, PorterDuff.Mode.SRC_IN);
        } else {
            if (statusCode.contains("ok")) {
                icon.setImageResource(R.drawable.ic_vpn_shield);
            } else {
                int badColor = res.getColor(R.color.vpnstatus_bad, null);
                icon.setColorFilter(badColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Uses the same thresholds as getWifiStrengthLabel; a null view is logged and skipped.
     */
    public static void setSignalIcon(ImageView icon, float rssi) {
        if (icon == null) {
            AppLog.logWarning(TAG, "Tried setting signal icon to null view");
            return;
        }
        if (rssi <= -80) {
            icon.setImageResource(R.drawable.signalstrength_weak);
        } else if (rssi >= -60) {
            icon.setImageResource(R.drawable.signalstrength_strong);
        } else {
            icon.setImageResource(R.drawable.signalstrength_medium);
        }
    }

    /**
     * Inflates the empty-state layout with no parent, so the root's layout parameters take effect
     * only once a caller adds it to a container. The two buttons get visibility only and no click
     * listeners; callers attach those.
     */
    public static View getFeatureEmptyView(Context context, int imageResId, String header, String message, boolean showStart, boolean showSkip) {
        if (LayoutInflater.from(context) == null) {
            AppLog.logDebug(TAG, "getFeatureEmptyView inflater null");
            return null;
        }
        View emptyView = View.inflate(context, R.layout.item_empty_state_with_button, null);
        ImageView imgEmpty = emptyView.findViewById(R.id.imgEmpty);
        TextView txtHeader = emptyView.findViewById(R.id.txtEmptyHeader);
        TextView txtMessage = emptyView.findViewById(R.id.txtEmptyMessage);
        Button btnStart = emptyView.findViewById(R.id.btnEmptyStart);
        Button btnSkip = emptyView.findViewById(R.id.btnEmptySkip);
        imgEmpty.setImageResource(imageResId);
        txtHeader.setText(header);
        txtMessage.setText(message);
        btnStart.setVisibility(showStart ? View.VISIBLE : View.GONE);
        btnSkip.setVisibility(!showSkip ? View.GONE : View.VISIBLE);
        return emptyView;
    }

    /**
     * Places icon on a circle around the avatar using ConstraintLayout's circle constraint. The
     * radius is half the avatar height: a 120 px avatar gives 60, and a null context gives 100 / 2
     * = 50. horBias is the angle in degrees. New params are built from the icon's current ones, so
     * width and height carry over.
     */
    static void positionAvatar(
        final ProfileHeaderViews headerViews, final ImageView icon, float horBias,
        Context context) {
        ImageView avatarView = headerViews.getProfileView();

        int divisor = 2;
        int defaultVal = 100;
        int avatarHeight =
            (context != null)
            ? (int)context.getResources().getDimension(R.dimen.home_avatar_h)
            : defaultVal;
        int margin = avatarHeight / divisor;

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(icon.getLayoutParams());
        params.circleRadius = margin;
        params.circleConstraint = avatarView.getId();

        params.circleAngle = horBias;

        icon.setLayoutParams(params);

        // Both header views are raised after the icon moves so they still draw above the avatar
        // and icon.
        headerViews.filterView.bringToFront();
        headerViews.vpnStatusView.bringToFront();
    }

    /**
     * A null profile is replaced by an empty CircleProfile so the name and initial calls have an
     * object. Pid "0" shows the home icon and pid "1" the unmanaged-devices icon, each with fixed
     * padding and the initials hidden. Other profiles show their rounded photo, or the initials
     * when there is no bitmap. The background comes from the profile's age category, and the name
     * becomes the content description.
     */
    public static void setProfileAvatarView(Context context, CircleProfile profile, ImageView avatarImage, TextView avatarInitials) {
        int horizontalPadding = 0;
        int verticalPadding = 0;

        if (profile == null) {
            profile = new CircleProfile();
        }

        String name = profile.getName();
        avatarInitials.setText(profile.getInitial());

        if ("0".equals(profile.getPid())) {
            avatarImage.setImageResource(R.drawable.ic_home_white);
            horizontalPadding = 6;
            verticalPadding = 6;
            avatarInitials.setVisibility(View.INVISIBLE);
        } else if ("1".equals(profile.getPid())) {
            avatarImage.setImageResource(R.drawable.ic_unmanaged_devices);
            horizontalPadding = 4;
            verticalPadding = 4;
            avatarInitials.setVisibility(View.INVISIBLE);
        } else {
            if (profile.getPhotoBitmap() == null) {
                AppLog.logDebug(TAG, "No photo bitmap for user " + profile.getName());
                avatarImage.setImageDrawable(null);
                avatarInitials.setVisibility(View.VISIBLE);
            } else {
                avatarImage.setImageDrawable(makeRoundProfileDrawable(context, profile.getPhotoBitmap(), profile));
                avatarInitials.setVisibility(View.INVISIBLE);
            }
        }

        // Converted after the branches; the photo and initials branch keeps 0. The horizontal
        // value pads the left, top and right, and the vertical value pads only the bottom.
        verticalPadding = (int)dpToPx(context, verticalPadding);
        horizontalPadding = (int)dpToPx(context, horizontalPadding);
        avatarImage.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, verticalPadding);

        Resources r = context.getResources();
        avatarImage.setBackgroundResource(profile.getFlatResIdForAgeCategory(r));

        avatarImage.setContentDescription(name);
    }
}
