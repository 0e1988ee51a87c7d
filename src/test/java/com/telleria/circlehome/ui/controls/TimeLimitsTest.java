package com.telleria.circlehome.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.telleria.circlehome.ui.timelimits.SetWeekendDaysActivity;
import com.telleria.circlehome.ui.timelimits.TimeLimitsActivity;
import com.tornevan.circle.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import host.Controls;
import host.Family;
import host.Profiles;
import host.StandInHost;

/**
 * Behind the gate: a daily total, an app's and a category's limit set on the time limits
 * screen reach the service with the feature switched on; weekend days chosen after that carry the
 * limits over to the weekend, and the weekday limits stay.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
public class TimeLimitsTest {

    @Test
    public void limitsAndWeekendDaysReachTheService() {
        StandInHost.start();
        Activity profile = Controls.paidKidProfile();
        Family.tapText(profile, "Time Limits");
        Activity limits = Family.next(profile);
        assertEquals(TimeLimitsActivity.class, limits.getClass());
        Family.settle(1000);
        Family.tapText(limits, "Get started");
        Family.settle(1000);

        Family.tapText(limits, "Kid's daily limit");
        Controls.pick(limits, R.id.npTimeLimit, 9);
        Family.tapText(limits, "Minecraft");
        Controls.pick(limits, R.id.npTimeLimit, 3);
        Family.tapText(limits, "Gaming");
        Controls.pick(limits, R.id.npTimeLimit, 5);
        limits.findViewById(R.id.btnSaveLimits).performClick();
        Family.until(() -> limits("weekdays").length() == 3, 10_000);
        JSONObject kid = Family.profile("Kid");
        assertEquals(kid.toString(), "On", kid.optJSONObject("toggles").optString("timeLimits"));
        assertEquals("120", minutes(limits("weekdays"), "T"));
        assertEquals("30", minutes(limits("weekdays"), "68"));
        assertEquals("90", minutes(limits("weekdays"), "3"));

        // With no weekend limits yet, the toolbar's action opens the weekend days (Saturday and
        // Sunday at first); Friday joins them and the weekday limits are copied over.
        limits.findViewById(R.id.imgAction).performClick();
        Activity weekend = Family.next(limits);
        assertEquals(SetWeekendDaysActivity.class, weekend.getClass());
        Profiles.press(weekend.findViewById(R.id.friday_button));
        weekend.findViewById(R.id.btnSaveWeekend).performClick();
        Family.settle(300);
        Family.answer(DialogInterface.BUTTON_POSITIVE);
        Family.until(weekend::isFinishing, 10_000);
        Family.handBack(limits, weekend);
        kid = Family.profile("Kid");
        assertEquals(kid.toString(), 3, limits("weekend").length());
        assertEquals(kid.toString(), 3, limits("weekdays").length());
        assertEquals("90", minutes(limits("weekdays"), "3"));
        assertTrue(kid.toString(), kid.optString("weekend").contains("5"));
    }

    /** The child's limits on the service for these days ("weekdays" or "weekend"). */
    static JSONArray limits(String days) {
        JSONArray all = Family.profile("Kid").optJSONArray("timeLimits");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (days.equals(all.optJSONObject(i).optString("days"))) {
                out.put(all.optJSONObject(i));
            }
        }
        return out;
    }

    static String minutes(JSONArray limits, String category) {
        for (int i = 0; i < limits.length(); i++) {
            if (category.equals(limits.optJSONObject(i).optString("category"))) {
                return limits.optJSONObject(i).optString("minutes");
            }
        }
        return null;
    }
}
