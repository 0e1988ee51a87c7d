package com.telleria.circlehome.ui.controls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.telleria.circlehome.focustime.ui.FocusTimeDetailsActivity;
import com.telleria.circlehome.ui.HomeActivity;
import com.telleria.circlehome.ui.reward.RewardSentActivity;
import com.tornevan.circle.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import host.Controls;
import host.Device;
import host.Family;
import host.Profiles;
import host.StandInHost;

/**
 * Behind the gate: a focus time inside tonight's bedtime is refused with the conflict
 * dialog; moved to the afternoon, with an app, a category and a site of one's own chosen in its
 * lists, it is saved to the service, and reopened, an app added to its lists reaches the service
 * too. Then the third reward kind:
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
        Activity details = Controls.newFocusTime(summary, "Homework");
        assertEquals(FocusTimeDetailsActivity.class, details.getClass());
        // Set early in the morning (it starts at the current time), inside the weeknight bedtime.
        ((TimePicker) details.findViewById(R.id.tpStartTime)).setHour(5);
        ((TimePicker) details.findViewById(R.id.tpEndTime)).setHour(6);
        details.findViewById(R.id.txtDone).performClick();
        Family.settle(500);
        Dialog conflict = ShadowDialog.getLatestDialog();
        String shown = conflict == null ? "none" : Device.describe(details);
        assertEquals(shown, true, conflict != null && conflict.isShowing());
        Family.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, focusTimes().length());

        // Edit its lists: allow the YouTube app, the Gaming category and a site of one's own.
        Family.tapText(details, details.getString(R.string.add_more_apps));
        Family.settle(1000);
        tick(details, "YouTube");
        ViewPager2 tabs = details.findViewById(R.id.viewPager);
        tabs.setCurrentItem(1, false);
        Family.settle(1000);
        tick(details, "Gaming");
        Family.answer(DialogInterface.BUTTON_POSITIVE);
        tabs.setCurrentItem(2, false);
        Family.settle(1000);
        EditText site = shownField(details.getWindow().getDecorView());
        site.setText("homework.example");
        site.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Family.settle(500);
        details.onBackPressed();
        Family.settle(500);

        Controls.saveFocusTime(details);
        Family.until(() -> focusTimes().length() == 1, 10_000);
        assertEquals(focusTimes().toString(), "Homework", focusTimes().optJSONObject(0).optString("name"));
        JSONObject filters = focusTimes().optJSONObject(0).optJSONObject("filters");
        assertEquals(focusTimes().toString(), "[65,3] [\"homework.example\"]", filters == null ? "none"
                : filters.optJSONArray("allowed") + " " + filters.optJSONArray("allowedURLs"));

        // Reopened, its lists are edited again: Facebook joins the apps, and the service holds all.
        Family.handBack(summary, details);
        Family.settle(1000);
        Family.tapText(summary, "Homework");
        Activity edit = Family.next(summary);
        Family.settle(1000);
        Family.tapText(edit, edit.getString(R.string.add_more_apps));
        Family.settle(1000);
        tick(edit, "Facebook");
        edit.onBackPressed();
        Family.settle(500);
        edit.findViewById(R.id.txtDone).performClick();
        Family.settle(500);
        Dialog alert = ShadowDialog.getLatestDialog();
        if (alert != null && alert.isShowing()) {
            Family.answer(DialogInterface.BUTTON_POSITIVE);
        }
        Family.until(() -> focusTimes().toString().contains("64"), 10_000);
        assertEquals(focusTimes().toString(), "[65,3,64]",
                String.valueOf(focusTimes().optJSONObject(0).optJSONObject("filters").optJSONArray("allowed")));

        // The third reward: from the child's long-press menu, skip today's focus time.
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

    /** Ticks the box of the shown list row that names this app or category. */
    static void tick(Activity screen, String name) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View label : found) {
            if (label.getId() == R.id.label && label.isShown()) {
                View row = label;
                while (!(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                Profiles.press(row.findViewById(R.id.chkbox));
                Family.settle(300);
                return;
            }
        }
        throw new AssertionError("no row " + name + " on\n" + Device.describe(screen));
    }

    /** The shown field for a site of one's own (each tab has one; the apps tab hides its). */
    private static EditText shownField(View view) {
        if (view.getId() == R.id.customSitesET && view.isShown()) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = shownField(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The child's focus times as the service holds them. */
    private static JSONArray focusTimes() {
        JSONArray all = Controls.v2("profiles/focustimes");
        return all.optJSONObject(all.length() - 1).optJSONArray("focustimes");
    }
}
