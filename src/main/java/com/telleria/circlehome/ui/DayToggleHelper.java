/*
 * Keeps seven day toggle buttons and a Sunday-first boolean array in step, using the same 0–6
 * index that AccessibilityHelper.dayName uses. setupToggleButtons pushes array values into the
 * buttons. updateDayState writes one button's new state back into the array. Both map each button
 * to its slot by view id, and both refresh its spoken description from dayStateDescription.
 */
package com.telleria.circlehome.ui;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

/**
 * DayToggleHelper for handling set up of the day toggle buttons in UI
 */
public class DayToggleHelper {

    private static final String TAG = "com.telleria.circlehome.ui.x1";

    /**
     * Stores the button's state for its day and updates its contentDescription for accessibility
     * @param daysActive
     * @return the updated daysActive array
     */
    public static boolean[] updateDayState(Context context, boolean[] daysActive, CompoundButton button,
                                        boolean isChecked) {
        // The array is changed in place and the same reference is returned. It must hold at least
        // seven entries. A button whose id is not one of the seven leaves both the array and its
        // description untouched.
        switch(button.getId()) {
            case R.id.sunday_button:
                // Example: checking the monday button sets daysActive[1] to true and describes the
                // button as the monday name followed by the selected state.
                daysActive[0] = isChecked;
                button.setContentDescription(AccessibilityHelper.dayStateDescription(context, isChecked, 0));
                break;
            case R.id.monday_button:
                daysActive[1] = isChecked;
                button.setContentDescription(AccessibilityHelper.dayStateDescription(context, isChecked, 1));
                break;
            case R.id.tuesday_button:
                daysActive[2] = isChecked;
                button.setContentDescription(AccessibilityHelper.dayStateDescription(context, isChecked, 2));
                break;
            case R.id.wednesday_button:
                daysActive[3] = isChecked;
                button.setContentDescription(AccessibilityHelper.dayStateDescription(context, isChecked, 3));
                break;
            case R.id.thursday_button:
                daysActive[4] = isChecked;
                button.setContentDescription(AccessibilityHelper.dayStateDescription(context, isChecked, 4));
                break;
            case R.id.friday_button:
                daysActive[5] = isChecked;
                button.setContentDescription(AccessibilityHelper.dayStateDescription(context, isChecked, 5));
                break;
            case R.id.saturday_button:
                daysActive[6] = isChecked;
                button.setContentDescription(AccessibilityHelper.dayStateDescription(context, isChecked, 6));
                break;
        }
        return daysActive;
    }

    /**
     * Set up the days of the week buttons
     * @param daysActive - array of Boolean values for the days of the week: Sunday is 0, Monday is 1, etc.
     */
    public static void setupToggleButtons(Context context, ToggleButton[] toggleButtons, boolean[] daysActive) {

        // Null entries are logged and skipped, so one missing button does not stop the rest from
        // being set up.
        for (final ToggleButton tb : toggleButtons) {
            if (tb == null) {
                AppLog.logWarning(TAG, "setupToggleButtons tb null");
                continue;
            }
            switch (tb.getId()) {
                case R.id.sunday_button:
                    // setChecked only moves the visual state; the description is set on the next
                    // line so that it matches.
                    tb.setChecked(daysActive[0]);
                    tb.setContentDescription(AccessibilityHelper.dayStateDescription(context, daysActive[0], 0));
                    break;
                case R.id.monday_button:
                    tb.setChecked(daysActive[1]);
                    tb.setContentDescription(AccessibilityHelper.dayStateDescription(context, daysActive[1], 1));
                    break;
                case R.id.tuesday_button:
                    tb.setChecked(daysActive[2]);
                    tb.setContentDescription(AccessibilityHelper.dayStateDescription(context, daysActive[2], 2));
                    break;
                case R.id.wednesday_button:
                    tb.setChecked(daysActive[3]);
                    tb.setContentDescription(AccessibilityHelper.dayStateDescription(context, daysActive[3], 3));
                    break;
                case R.id.thursday_button:
                    tb.setChecked(daysActive[4]);
                    tb.setContentDescription(AccessibilityHelper.dayStateDescription(context, daysActive[4], 4));
                    break;
                case R.id.friday_button:
                    tb.setChecked(daysActive[5]);
                    tb.setContentDescription(AccessibilityHelper.dayStateDescription(context, daysActive[5], 5));
                    break;
                case R.id.saturday_button:
                    tb.setChecked(daysActive[6]);
                    tb.setContentDescription(AccessibilityHelper.dayStateDescription(context, daysActive[6], 6));
                    break;
            }
        }
    }

}
