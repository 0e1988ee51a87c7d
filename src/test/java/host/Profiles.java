package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tornevan.circle.R;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Drives a parent through the app's own screens to a child profile and its controls, with the
 * device's clock running while it waits: signs up, adds a child through the wizard, opens that
 * profile from the home ring and taps views by their text. Holds no app logic.
 */
public final class Profiles {
    private Profiles() {
    }

    /**
     * Signs a parent up and adds a child profile through the whole wizard (name, the filter
     * step's Kid level and Save, the add-devices step skipped, the outro, "profile is ready");
     * returns the home screen.
     */
    public static Activity addChild(String email, String name) {
        Activity a = Parent.signUp(email, "Passw0rd!23");
        view(a, R.id.btnAdminObContinue).performClick();
        a = Device.follow(a);
        Parent.type(a, R.id.etProfileName, name);
        view(a, R.id.btnEditNext).performClick();
        a = next(a);
        view(a, R.id.btnContinue).performClick();
        a = Device.follow(a);
        press(view(a, R.id.filterlevelkid));
        settle(3000);
        view(a, R.id.btnSaveFilter).performClick();
        a = next(a);
        view(a, R.id.btnAdminObSecondary).performClick();
        settle(300);
        answer(DialogInterface.BUTTON_POSITIVE);
        view(a, R.id.btnAdminObContinue).performClick();
        a = next(a);
        view(a, R.id.btnContinue).performClick();
        a = next(a);
        view(a, R.id.btnDone).performClick();
        a = next(a);
        settle(2000);
        return a;
    }

    /**
     * Opens a profile from the home ring (its photo is described by the profile's name), past the
     * no-devices screen's "Set up profile"; returns the profile screen.
     */
    public static Activity openProfile(Activity home, String name) {
        View photo = described(home.getWindow().getDecorView(), name);
        if (photo == null) {
            throw new AssertionError("no profile " + name + " on\n" + Device.describe(home));
        }
        photo.performClick();
        Activity profile = next(home);
        return Device.find(profile.getWindow().getDecorView(), "Set up profile") != null
                ? tap(profile, "Set up profile") : profile;
    }

    /** Taps the button in the list row that shows this text. */
    public static Activity tapRowButton(Activity screen, String text) {
        View row = Device.find(screen.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        press(button(row));
        settle(500);
        return Device.follow(screen);
    }

    private static View button(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Button) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view of this id on the screen; fails with the screen shown when it has none. */
    public static View view(Activity screen, int id) {
        View view = screen.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + screen.getResources().getResourceEntryName(id) + " on\n"
                    + Device.describe(screen));
        }
        return view;
    }

    /** Taps a view as a finger would: pressed, then clicked (toggles check the press). */
    public static void press(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** Answers the dialog shown last with one of its buttons (DialogInterface.BUTTON_*). */
    public static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        settle(200);
    }

    /** Lets the clock and background work run for a while, settling the main looper. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static View described(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.hasOnClickListeners() && view.getContentDescription() != null
                && text.contentEquals(view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = described(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the clock run (up to 15 seconds) until the app starts another activity, then follows it. */
    public static Activity next(Activity current) {
        long end = System.currentTimeMillis() + 15_000;
        while (shadowOf(Device.application()).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep();
        }
        return Device.follow(current);
    }

    /** Taps the first shown view whose text is this (or its nearest clickable parent). */
    public static Activity tap(Activity screen, String text) {
        View view = Device.find(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on\n" + Device.describe(screen));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        press(view);
        settle(500);
        return Device.follow(screen);
    }
}
