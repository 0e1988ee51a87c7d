package com.telleria.circlehome.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.telleria.circlehome.ui.ConfirmRewardsAffectedActivity;
import com.telleria.circlehome.ui.HomeActivity;
import com.telleria.circlehome.ui.reward.RewardSentActivity;
import com.telleria.circlehome.ui.reward.RewardSummaryActivity;
import com.tornevan.circle.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Controls;
import host.Device;
import host.Family;
import host.Profiles;
import host.StandInHost;

/**
 * Behind the gate: with a daily limit and tonight's bedtime set, the profile's long-press
 * menu sends more time today and a later bedtime (each ending on the sent screen, which one tap
 * leaves) to the service, and the rewards summary lists them. The confirm: switching that
 * bedtime off while its reward is active asks first, then saves.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
public class RewardsTest {

    @Test
    public void moreTimeAndLaterBedtimeReachTheServiceAndTheSummary() {
        StandInHost.start();
        Activity profile = Controls.paidKidProfile();
        dailyLimit(profile);
        Family.tapText(profile, "Bedtime");
        Activity bedtime = Family.next(profile);
        Family.until(() -> bedtime.findViewById(R.id.weekdayBedTimeCard).isShown(), 10_000);
        Profiles.press(bedtime.findViewById(R.id.weekdayBedTimeCard).findViewById(R.id.switchTime));
        Family.settle(2000);

        Activity extend = reward(R.string.extendtimelimit);
        Family.tapText(extend, "Total");
        Controls.pick(extend, R.id.npTimeLimit, 2);
        extend.findViewById(R.id.btnRewardExtendTimeLimitSend).performClick();
        assertEquals(RewardSentActivity.class, Family.next(extend).getClass());
        assertEquals(1, extensions().optJSONArray("limits").length());

        Activity late = reward(R.string.latebedtime);
        Controls.pick(late, R.id.npRewardLateBedTime, 2);
        late.findViewById(R.id.btnRewardLateBedTimeSend).performClick();
        Activity sent = Family.next(late);
        assertEquals(RewardSentActivity.class, sent.getClass());
        assertEquals(1, extensions().optJSONArray("offTimes").length());
        // One tap on the sent screen (down, move, up) goes back once.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            sent.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        int opened = 0;
        while (shadowOf(Device.application()).getNextStartedActivity() != null) {
            opened++;
        }
        assertEquals(1, opened);

        Activity kid = Family.openChild(home(), "Kid");
        Family.tapText(kid, "Rewards");
        Activity summary = Family.next(kid);
        assertEquals(RewardSummaryActivity.class, summary.getClass());
        Family.settle(1000);
        String shown = Device.describe(summary);
        assertTrue(shown, shown.contains("Late bedtime") && shown.contains("Total"));

        Family.tapText(kid, "Bedtime");
        Activity bedtimes = Family.next(kid);
        Family.until(() -> bedtimes.findViewById(R.id.weekdayBedTimeCard).isShown(), 10_000);
        Profiles.press(bedtimes.findViewById(R.id.weekdayBedTimeCard).findViewById(R.id.switchTime));
        Activity confirm = Family.next(bedtimes);
        assertEquals(ConfirmRewardsAffectedActivity.class, confirm.getClass());
        Family.answer(DialogInterface.BUTTON_POSITIVE);
        Family.handBack(bedtimes, confirm);
        Family.until(() -> Family.profile("Kid").optJSONArray("flexOffTimes").optJSONObject(0)
                .optString("days").startsWith("N"), 10_000);
        assertTrue(Family.profile("Kid").optJSONArray("flexOffTimes").optJSONObject(0).optString("days").startsWith("N"));

        // Leaving the time limits with the daily limit at no limit, and choosing to save, asks
        // first too, as today's extension of the total would go.
        Family.tapText(kid, "Time Limits");
        Activity limits = Family.next(kid);
        Family.settle(1000);
        Family.tapText(limits, "Kid's daily limit");
        Controls.pick(limits, R.id.npTimeLimit, 0);
        limits.onBackPressed();
        Activity save = Family.next(limits);
        Family.answer(DialogInterface.BUTTON_POSITIVE);
        Family.handBack(limits, save);
        assertEquals(ConfirmRewardsAffectedActivity.class, Family.next(limits).getClass());
    }

    /** From the child's profile, a daily limit of 2 h set on the time limits screen, left open. */
    static Activity dailyLimit(Activity profile) {
        Family.tapText(profile, "Time Limits");
        Activity limits = Family.next(profile);
        Family.settle(1000);
        Family.tapText(limits, "Get started");
        Family.settle(1000);
        Family.tapText(limits, "Kid's daily limit");
        Controls.pick(limits, R.id.npTimeLimit, 9);
        limits.findViewById(R.id.btnSaveLimits).performClick();
        Family.until(() -> Family.profile("Kid").optJSONArray("timeLimits").length() == 1, 10_000);
        return limits;
    }

    /** The app started again on its home screen. */
    static Activity home() {
        Activity start = Device.launch();
        Activity home = start instanceof HomeActivity ? start : Family.next(start);
        Family.settle(1000);
        return home;
    }

    /** From home, the child's long-press menu, then the reward option with this label. */
    static Activity reward(int label) {
        Activity home = home();
        Family.described(home, "Kid").performLongClick();
        Activity menu = Family.next(home);
        Family.settle(500);
        Family.tapText(menu, menu.getString(label));
        Activity screen = Family.next(menu);
        Family.settle(500);
        return screen;
    }

    private static JSONObject extensions() {
        return Family.profile("Kid").optJSONObject("extensions");
    }
}
