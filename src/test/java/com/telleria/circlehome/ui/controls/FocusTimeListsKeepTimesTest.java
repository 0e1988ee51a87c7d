package com.telleria.circlehome.ui.controls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.tornevan.circle.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import host.Controls;
import host.Family;
import host.StandInHost;

/**
 * The hours set on a new focus time stay when its lists are opened and closed before it is
 * saved.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
public class FocusTimeListsKeepTimesTest {

    @Test
    public void hoursSetBeforeTheListsAreSaved() {
        StandInHost.start();
        Activity profile = Controls.paidKidProfile();
        Family.tapText(profile, "Focus Time");
        Activity summary = Family.next(profile);
        Family.settle(1000);
        Activity details = Controls.newFocusTime(summary, "Reading");
        // A new focus time starts at the current hour; these hours are clear of it.
        int start = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? 18 : 8;
        ((TimePicker) details.findViewById(R.id.tpStartTime)).setHour(start);
        ((TimePicker) details.findViewById(R.id.tpEndTime)).setHour(start + 1);
        Family.settle(300);

        Family.tapText(details, details.getString(R.string.add_more_apps));
        Family.settle(1000);
        FocusTimeTest.tick(details, "YouTube");
        details.onBackPressed();
        Family.settle(500);
        details.findViewById(R.id.txtDone).performClick();
        Family.settle(500);
        // The first save explains what a focus time does, and OK saves.
        Dialog about = ShadowDialog.getLatestDialog();
        if (about != null && about.isShowing()) {
            Family.answer(DialogInterface.BUTTON_POSITIVE);
        }

        Family.until(() -> focusTimes().length() == 1, 10_000);
        JSONObject saved = focusTimes().optJSONObject(0);
        String hours = saved == null ? "none" : saved.optString("start") + "-" + saved.optString("end");
        assertEquals(focusTimes().toString(), String.format("%02d-%02d", start, start + 1),
                hours.replaceAll(":\\d\\d", ""));
    }

    /** The child's focus times as the service holds them. */
    private static JSONArray focusTimes() {
        JSONArray all = Controls.v2("profiles/focustimes");
        return all.optJSONObject(all.length() - 1).optJSONArray("focustimes");
    }
}
