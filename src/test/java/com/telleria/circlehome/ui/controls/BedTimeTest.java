package com.telleria.circlehome.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telleria.circlehome.ui.BedTimeDetailsActivity;
import com.telleria.circlehome.ui.BedTimeSummaryActivity;
import com.tornevan.circle.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

import host.Controls;
import host.Family;
import host.Profiles;
import host.StandInHost;

/**
 * Behind the gate: the bedtime screen shows the profile's bed times; the weeknight one
 * switched on and given a new time off the hour (shown on the summary and on its reopened wheel),
 * and the weekend one set for Friday and Saturday nights, reach the service.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
public class BedTimeTest {

    @Test
    public void weeknightAndWeekendBedTimesReachTheService() throws Exception {
        StandInHost.start();
        Activity profile = Controls.paidKidProfile();
        Family.tapText(profile, "Bedtime");
        Activity summary = Family.next(profile);
        assertEquals(BedTimeSummaryActivity.class, summary.getClass());
        Family.until(() -> summary.findViewById(R.id.weekdayBedTimeCard).isShown(), 10_000);

        Profiles.press(summary.findViewById(R.id.weekdayBedTimeCard).findViewById(R.id.switchTime));
        Family.until(() -> "enabled".equals(bedTime("bedtime_weekday").optString("state")), 10_000);
        Family.tapText(summary, "Weeknight");
        Activity weeknight = Family.next(summary);
        assertEquals(BedTimeDetailsActivity.class, weeknight.getClass());
        // The minute wheel holds quarter hours: "45" is turned to as a finger would.
        Controls.pick(weeknight, MINUTE_WHEEL, Arrays.asList(minuteWheel(weeknight).getDisplayedValues()).indexOf("45"));
        ((TimePicker) weeknight.findViewById(R.id.tpStartTime)).setHour(21);
        weeknight.findViewById(R.id.saveButton).performClick();
        Family.until(weeknight::isFinishing, 10_000);
        Family.handBack(summary, weeknight);
        JSONObject weekday = bedTime("bedtime_weekday");
        assertEquals("enabled", weekday.getString("state"));
        assertEquals("21:45", weekday.getString("start"));
        TextView shown = summary.findViewById(R.id.weekdayBedTimeCard).findViewById(R.id.txtTimeValue);
        assertTrue(shown.getText().toString(), shown.getText().toString().startsWith("9:45"));

        Family.tapText(summary, "Weekend");
        Activity weekend = Family.next(summary);
        Profiles.press(weekend.findViewById(R.id.friday_button));
        Profiles.press(weekend.findViewById(R.id.saturday_button));
        weekend.findViewById(R.id.saveButton).performClick();
        Family.until(weekend::isFinishing, 10_000);
        Family.handBack(summary, weekend);
        JSONObject saved = bedTime("bedtime_weekend");
        assertEquals("enabled", saved.getString("state"));
        assertEquals("[\"Friday\",\"Saturday\"]", saved.getJSONArray("days").toString());

        // Reopened, the weeknight's wheel shows the minutes saved.
        Family.tapText(summary, "Weeknight");
        NumberPicker wheel = minuteWheel(Family.next(summary));
        assertEquals("45", wheel.getDisplayedValues()[wheel.getValue()]);
    }

    private static final int MINUTE_WHEEL = Resources.getSystem().getIdentifier("minute", "id", "android");

    /** The bed time's minute wheel (the first time picker's). */
    private static NumberPicker minuteWheel(Activity details) {
        return details.findViewById(R.id.tpStartTime).findViewById(MINUTE_WHEEL);
    }

    /** The child's bed time of this name as the service holds it. */
    private static JSONObject bedTime(String name) {
        JSONArray all = Controls.v2("profiles/bedtimes");
        JSONArray times = all.optJSONObject(all.length() - 1).optJSONArray("bedtimes");
        for (int i = 0; i < times.length(); i++) {
            if (name.equals(times.optJSONObject(i).optString("name"))) {
                return times.optJSONObject(i);
            }
        }
        return new JSONObject();
    }
}
