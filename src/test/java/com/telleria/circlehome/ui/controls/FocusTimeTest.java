package com.telleria.circlehome.ui.controls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.telleria.circlehome.focustime.ui.FocusTimeDetailsActivity;
import com.telleria.circlehome.ui.HomeActivity;
import com.telleria.circlehome.ui.reward.RewardSentActivity;
import com.tornevan.circle.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import host.Controls;
import host.Device;
import host.Family;
import host.Parent;
import host.Profiles;
import host.StandInHost;

/**
 * Job 18 behind the gate: a focus time inside tonight's bedtime is refused with the conflict
 * dialog; moved to the afternoon it is saved to the service. Then job 19's third reward kind:
 * skipping that focus time today reaches the service.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
public class FocusTimeTest {

    @Test
    public void aFocusTimeClearOfBedtimeReachesTheService() {
        StandInHost.start();
        Activity profile = Controls.paidKidProfile();
        Family.tapText(profile, "Bedtime");
        Activity bedtime = Family.next(profile);
        Family.until(() -> bedtime.findViewById(R.id.weekdayBedTimeCard).isShown(), 10_000);
        Profiles.press(bedtime.findViewById(R.id.weekdayBedTimeCard).findViewById(R.id.switchTime));
        Family.settle(2000);

        Family.tapText(profile, "Focus Time");
        Activity summary = Family.next(profile);
        Family.settle(1000);
        summary.findViewById(R.id.imgAction).performClick();
        Activity details = Family.next(summary);
        assertEquals(FocusTimeDetailsActivity.class, details.getClass());
        Family.settle(1000);
        Parent.type(details, R.id.etFocusTimeName, "Homework");
        // The new focus time starts early in the morning, inside the weeknight bedtime.
        details.findViewById(R.id.txtDone).performClick();
        Family.settle(500);
        Dialog conflict = ShadowDialog.getLatestDialog();
        String shown = conflict == null ? "none" : Device.describe(details);
        assertEquals(shown, true, conflict != null && conflict.isShowing());
        Family.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, focusTimes().length());

        ((TimePicker) details.findViewById(R.id.tpStartTime)).setHour(16);
        ((TimePicker) details.findViewById(R.id.tpEndTime)).setHour(17);
        details.findViewById(R.id.txtDone).performClick();
        Family.settle(500);
        // The first save explains what a focus time does; OK saves.
        Family.answer(DialogInterface.BUTTON_POSITIVE);
        Family.until(() -> focusTimes().length() == 1, 10_000);
        assertEquals(focusTimes().toString(), "Homework", focusTimes().optJSONObject(0).optString("name"));

        // Job 19's third reward: from the child's long-press menu, skip today's focus time.
        Activity start = Device.launch();
        Activity home = start instanceof HomeActivity ? start : Family.next(start);
        Family.settle(1000);
        Family.described(home, "Kid").performLongClick();
        Activity menu = Family.next(home);
        Family.settle(500);
        Family.tapText(menu, menu.getString(R.string.disableofftime));
        Activity skip = Family.next(menu);
        Family.settle(500);
        Family.tapText(skip, "Homework");
        Family.settle(300);
        skip.findViewById(R.id.btnRewardDisableOffTimeDone).performClick();
        assertEquals(RewardSentActivity.class, Family.next(skip).getClass());
        JSONArray skipped = Family.profile("Kid").optJSONObject("extensions").optJSONArray("offTimes");
        assertEquals(skipped.toString(), focusTimes().optJSONObject(0).optString("id"),
                skipped.optJSONObject(0).optString("offTimeId"));
    }

    /** The child's focus times as the service holds them. */
    private static JSONArray focusTimes() {
        JSONArray all = Controls.v2("profiles/focustimes");
        return all.optJSONObject(all.length() - 1).optJSONArray("focustimes");
    }
}
