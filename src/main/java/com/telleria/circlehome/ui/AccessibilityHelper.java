/*
 * Builds what screen readers announce for views and list items, from localized string resources.
 * Two methods install an accessibility delegate that adds labeled actions to a view's node info.
 * The other methods are pure string builders that combine resource text: day names with a selected
 * state, double-tap hints, minute counts and a status label. dayStateDescription is built from
 * dayName and selectedState, and doubleTapHint passes its text through replaceDashWithTo. No state
 * is shared beyond the log tag.
 */
package com.telleria.circlehome.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

public class AccessibilityHelper {
    private static final String TAG = "com.telleria.circlehome.ui.z";

    /**
     * Set accessibility info for a view; text retrieved from resource
     * @param view
     * @param textId
     */
    public static void setDescriptionRes(final View view, int textId) {
        // The null check has to come before getResources(), so a null view returns here silently
        // and is not logged.
        if (view == null) return;
        // getText returns a CharSequence; toString() drops any styling spans so only plain text is
        // announced.
        String text = view.getResources().getText(textId).toString();
        setAccessibilityDescription(view,text,AccessibilityNodeInfoCompat.ACTION_CLICK);
    }

    /**
     * Set accessibility info for a view; text provided as parameter
     * @param view
     * @param text
     */
    public static void setDescription(final View view, String text) {
        setAccessibilityDescription(view, text, AccessibilityNodeInfoCompat.ACTION_CLICK);
    }

    /**
     * Each call replaces the view's delegate, so only the last description (or the last
     * setAccessibilityActions call) takes effect on that view.
     */
    public static void setAccessibilityDescription(final View view, final String description, int actionCode) {
        if (view == null) {
            AppLog.logDebug(TAG, "Tried to set accessibility delegate on null view");
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                // The super call fills in the default node info first; the labeled action is added
                // on top of it each time the node is built.
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(actionCode, description));
            }
        });
    }

    /**
     * The click action is announced with action1 and the long-click action with action2. This
     * replaces any delegate set earlier by setAccessibilityDescription.
     */
    public static void setAccessibilityActions(final View view, final String action1, final String action2) {
        if (view == null) {
            AppLog.logDebug(TAG, "Tried to set accessibility delegate on null view");
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfoCompat.AccessibilityActionCompat click =
                        new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, action1);
                AccessibilityNodeInfoCompat.AccessibilityActionCompat longClick =
                        new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, action2);
                info.addAction(click);
                info.addAction(longClick);
            }
        });
    }

    /**
     * Appends the "no reward" hint to the view's text as its content description
     * @param view
     * @param context
     */
    public static void appendNoRewardHint(TextView view, Context context) {
        // The view's current text is read once, so later text changes do not update the
        // description. Example: text "Games" gives "Games, " followed by the access_noreward
        // string.
        String text = view.getText() +
                ", " + context.getString(R.string.access_noreward);
        view.setContentDescription(text);
    }

    public static String enabledState(Context context, boolean isEnabled) {
        return isEnabled ? context.getString(R.string.access_enabled) : context.getString(R.string.access_disabled);
    }

    public static String selectedState(Context context, boolean isSelected) {
        return isSelected ? context.getString(R.string.access_selected) : context.getString(R.string.access_unselected);
    }

    /**
     * Convert day number to string: 0 = Sunday, 1 = Monday, etc.
     * @param context
     * @param day
     * @return
     */
    public static String dayName(Context context, int day) {
        // Days are indexed Sunday-first, 0 to 6; any other number falls through to the
        // empty-string return.
        switch (day) {
            case 0:
                return context.getString(R.string.sunday);
            case 1:
                return context.getString(R.string.monday);
            case 2:
                return context.getString(R.string.tuesday);
            case 3:
                return context.getString(R.string.wednesday);
            case 4:
                return context.getString(R.string.thursday);
            case 5:
                return context.getString(R.string.friday);
            case 6:
                return context.getString(R.string.saturday);
        };
        return "";
    }
    /**
     * Convert day number to string followed by state, i.e. "Monday selected"
     * @param context
     * @param state
     * @param day
     * @return
     */
    public static String dayStateDescription(Context context, boolean state, int day) {
        String dayName = dayName(context, day);
        String selectedState = selectedState(context, state);
        // Example: day 1 with state true gives the monday string, a space, then the
        // access_selected string.
        return dayName + " " + selectedState;
    }

    /**
     * When userCanEdit is true, the access_doubletapunselect instruction replaces the default
     * access_doubletapselect one.
     */
    public static String doubleTapHint(String text, boolean userCanEdit, Context context) {
        String instruction = context.getString(R.string.access_doubletapselect);
        if (userCanEdit) {
            instruction = context.getString(R.string.access_doubletapunselect);
        }
        // Example: "9-5" becomes "9", then the access_to text, then "5", followed by ". " and the
        // instruction.
        String description = replaceDashWithTo(text, context) +
                ". " + instruction;
        return description;
    }


    public static String replaceDashWithTo(String text, Context context) {
        if (text.contains("-")) {
            // String.replace swaps every dash, not just the first; any spacing around the word
            // comes from the access_to resource itself.
            return text.replace("-", context.getString(R.string.access_to));
        }
        return text;
    }

    /**
     * Read out minute count, i.e. "48" becomes "48 minutes"
     * @param text
     * @param context
     * @return
     */
    public static String appendMinutesUnit(String text, Context context) {
        // The "<" sign is replaced before the digit scan, so the scan indexes the final string.
        String lessThanReplaced = text.replace("<", context.getString(R.string.access_usagelessthan));
        char[] ch = lessThanReplaced.toCharArray();
        int l = 0;
        // l ends as the index just past the last digit, or 0 if there are no digits.
        for (int i=0; i < ch.length; i++) {
            if (Character.isDigit(ch[i])) l = i+1;
        }
        StringBuilder minuteString = new StringBuilder(lessThanReplaced);
        // Replaces the single character after the last digit. Example: "48m" has its last digit at
        // 1, so l=2 and "m" becomes " minutes". For "48", l equals the length, so the unit is
        // appended instead.
        minuteString.replace(l, l+1, " " + context.getString(R.string.timestamp_minutes));
        return minuteString.toString();
    }

    public static String vpnStatusLabel(Context context, String state) {
        // The label and the state are joined with one space, label first.
        return context.getString(R.string.access_vpnstatus_label) + " " + state;
    }
}
