package com.telleria.circlehome.ui.controls;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.telleria.circlehome.focustime.ui.CreateOptionsActivity;
import com.telleria.circlehome.focustime.ui.ExistingFocusTimesActivity;
import com.telleria.circlehome.focustime.ui.FocusTimeDetailsActivity;
import com.telleria.circlehome.ui.HomeActivity;
import com.tornevan.circle.R;

import org.json.JSONArray;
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

/**
 * Copying: with a focus time of Ann's (YouTube allowed), Ben's focus time screen offers
 * to create one or copy an existing one; copied and saved, Ben has the same focus time.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h2000dp")
public class FocusTimeCopyTest {

    @Test
    public void anotherChildsFocusTimeIsCopied() {
        host.StandInHost.start();
        Activity ready = Family.addChild("Ann", R.id.filterlevelkid);
        Family.settle(500);
        ready.findViewById(R.id.btnAddAnotherProfile).performClick();
        Activity again = Family.next(ready);
        Family.settle(500);
        Activity benReady = Family.addProfile(again, "Ben", R.id.filterlevelkid);
        Family.settle(500);
        benReady.findViewById(R.id.btnDone).performClick();
        Family.settle(1000);
        standin.StandIn.markPaidForTest(Family.email());

        Activity summary = focusTimes("Ann");
        Activity details = Controls.newFocusTime(summary, "Homework");
        Family.tapText(details, details.getString(R.string.add_more_apps));
        Family.settle(1000);
        FocusTimeTest.tick(details, "YouTube");
        details.onBackPressed();
        Family.settle(500);
        Controls.saveFocusTime(details);
        Family.until(() -> focusTimes(pid("Ann")).length() == 1, 10_000);
        JSONObject ann = focusTimes(pid("Ann")).optJSONObject(0);

        summary = focusTimes("Ben");
        summary.findViewById(R.id.imgAction).performClick();
        Activity options = Family.next(summary);
        assertEquals(Device.describe(options), CreateOptionsActivity.class, options.getClass());
        Family.settle(500);
        Family.tapText(options, options.getString(R.string.copyexisting));
        Activity existing = Family.next(options);
        assertEquals(ExistingFocusTimesActivity.class, existing.getClass());
        Family.settle(1000);
        Family.tapText(existing, "Homework");
        Activity copy = Family.next(existing);
        assertEquals(FocusTimeDetailsActivity.class, copy.getClass());
        Family.settle(1000);
        // The copy shows Ann's focus time, ready to save.
        String shown = Device.describe(copy);
        assertEquals(shown, "Homework", ((TextView) copy.findViewById(R.id.etFocusTimeName)).getText().toString());
        assertEquals(shown, true, copy.findViewById(R.id.txtDone).isShown());
        copy.findViewById(R.id.txtDone).performClick();
        Family.settle(500);
        Family.answer(DialogInterface.BUTTON_POSITIVE);
        Family.until(() -> focusTimes(pid("Ben")).length() == 1, 10_000);
        JSONObject ben = focusTimes(pid("Ben")).optJSONObject(0);
        assertEquals(focusTimes(pid("Ben")).toString(), fields(ann), fields(ben));

        Family.until(copy::isFinishing, 10_000);
        Family.handBack(existing, copy);
        assertEquals(true, existing.isFinishing());
        shown = Device.describe(focusTimes("Ben"));
        assertEquals(shown, true, shown.contains("Homework"));
    }

    /** A child's focus time screen, from home through its profile. */
    private static Activity focusTimes(String child) {
        Activity start = Device.launch();
        Activity home = start instanceof HomeActivity ? start : Family.next(start);
        Family.settle(1000);
        Activity profile = Profiles.openProfile(home, child);
        Family.tapText(profile, "Focus Time");
        Activity summary = Family.next(profile);
        Family.settle(1000);
        return summary;
    }

    private static String fields(JSONObject focusTime) {
        return focusTime.optString("name") + " " + focusTime.optString("start") + "-" + focusTime.optString("end")
                + " " + focusTime.optJSONArray("days") + " " + focusTime.optJSONObject("filters");
    }

    private static int pid(String child) {
        return Family.profile(child).optInt("pid");
    }

    /** This child's focus times as the service holds them. */
    private static JSONArray focusTimes(int pid) {
        JSONArray all = Controls.v2("profiles/focustimes");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optInt("pid") == pid) {
                return all.optJSONObject(i).optJSONArray("focustimes");
            }
        }
        return new JSONArray();
    }
}
