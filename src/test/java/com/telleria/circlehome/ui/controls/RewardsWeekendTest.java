package com.telleria.circlehome.ui.controls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.telleria.circlehome.ui.reward.RewardSentActivity;
import com.telleria.circlehome.ui.timelimits.SetWeekendDaysActivity;
import com.tornevan.circle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Calendar;

import host.Controls;
import host.Device;
import host.Family;
import host.Profiles;
import host.StandInHost;

/**
 * On a weekend day: with weekday and weekend totals set and today made a weekend day, the
 * rewards summary's Total is the weekend total plus today's extension. (A class of its own: the
 * host drives one parent per JVM.)
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
public class RewardsWeekendTest {

    /** Weekdays 2 h, weekend 3 h, 30 min more today: the summary's Total shows 3 h 30. */
    @Test
    public void weekendSummaryTotalIsTheWeekendLimitPlusTheExtension() {
        StandInHost.start();
        Activity limits = RewardsTest.dailyLimit(Controls.paidKidProfile());

        // Today joins Saturday and Sunday as a weekend day (buttons in Calendar order from Sunday).
        limits.findViewById(R.id.imgAction).performClick();
        Activity weekend = Family.next(limits);
        assertEquals(SetWeekendDaysActivity.class, weekend.getClass());
        int[] days = {R.id.sunday_button, R.id.monday_button, R.id.tuesday_button, R.id.wednesday_button,
                R.id.thursday_button, R.id.friday_button, R.id.saturday_button};
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        if (today != 0 && today != 6) {
            Profiles.press(weekend.findViewById(days[today]));
        }
        weekend.findViewById(R.id.btnSaveWeekend).performClick();
        Family.settle(300);
        Family.answer(DialogInterface.BUTTON_POSITIVE);
        Family.until(weekend::isFinishing, 10_000);
        Family.handBack(limits, weekend);
        Family.tapText(limits, "Kid's daily limit");
        Controls.pick(limits, R.id.npTimeLimit, 13);
        limits.findViewById(R.id.btnSaveLimits).performClick();
        Family.until(() -> "180".equals(TimeLimitsTest.minutes(TimeLimitsTest.limits("weekend"), "T")), 10_000);
        assertEquals("120", TimeLimitsTest.minutes(TimeLimitsTest.limits("weekdays"), "T"));
        assertEquals("180", TimeLimitsTest.minutes(TimeLimitsTest.limits("weekend"), "T"));

        Activity extend = RewardsTest.reward(R.string.extendtimelimit);
        Family.tapText(extend, "Total");
        Controls.pick(extend, R.id.npTimeLimit, 2);
        extend.findViewById(R.id.btnRewardExtendTimeLimitSend).performClick();
        assertEquals(RewardSentActivity.class, Family.next(extend).getClass());

        Activity kid = Family.openChild(RewardsTest.home(), "Kid");
        Family.tapText(kid, "Rewards");
        Activity summary = Family.next(kid);
        Family.settle(1000);
        View row = Device.find(summary.getWindow().getDecorView(), "Total");
        while (row.getId() != R.id.item_list_container) {
            row = (View) row.getParent();
        }
        assertEquals("3 hrs 30 mins", ((TextView) row.findViewById(R.id.detail)).getText().toString());
    }
}
