/*
 * Time picker that restyles itself, hands its platform minute spinner to a UiHelper setup, and
 * rewrites what accessibility services announce on selection. initPicker builds a map from minute
 * index to minute number, and dispatchPopulateAccessibilityEvent reads that map. The map must
 * exist before any event arrives, so the constructor calls initPicker. On a selection event the
 * spoken text becomes the chosen hour and minute, formatted in the app locale.
 */
package com.telleria.circlehome.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TimePicker;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.AppIntegrations;
import com.telleria.circlehome.utils.AppLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class AccessibleTimePicker extends TimePicker {
    private static final String logTag = UiHelper.class.getCanonicalName();
    private HashMap<Integer, Integer> minuteValues;
    DateFormat timeFormat;

    public AccessibleTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPicker(this, context);
    }

    public void initPicker(TimePicker view, Context ctx) {
        UiHelper.styleTimePicker(view);
        UiHelper.setupTimeLimitPicker(view.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android")));
        // Maps each picker index to the minute value it shows
        minuteValues = new HashMap<>();
        // The pattern is fixed at 12-hour with AM/PM whatever is24HourView says, so hour 14 and
        // minute 5 is announced as "2:05 PM".
        timeFormat = new SimpleDateFormat("h:mm a", AppIntegrations.getLocale(ctx));
        for (int i = 0; i < Constants.minuteLabels.length; i++) {
            try {
                // A label that does not parse is logged and skipped, which leaves its index with
                // no entry in minuteValues.
                int minutesVal = Integer.parseInt(Constants.minuteLabels[i]);
                minuteValues.put(i, minutesVal);
            } catch (NumberFormatException nfe) {
                AppLog.logWarning(logTag, "NumberFormatException");
            }
        }
        setIs24HourView(android.text.format.DateFormat.is24HourFormat(ctx));
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        boolean result = super.dispatchPopulateAccessibilityEvent(event);
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SELECTED) {
            // Clears the text that super just added, so the formatted time is the only thing
            // announced.
            event.getText().clear();

            // Get current time
            Calendar curTime = Calendar.getInstance(AppIntegrations.getLocale(getContext()));
            // The picker's current minute is used as an index into minuteValues; if the label at
            // index 3 is "15", index 3 is announced as minute 15.
            int minute = minuteValues.get(this.getCurrentMinute());
            // Today's date is kept and only the hour and minute are replaced; leftover seconds
            // never show because the format has none.
            curTime.set(curTime.get(Calendar.YEAR),
                    curTime.get(Calendar.MONTH),
                    curTime.get(Calendar.DAY_OF_MONTH),
                    this.getCurrentHour(),
                    minute);

            // Add time
            event.getText().add(timeFormat.format(curTime.getTime()));
        }
        return result;
    }
}
