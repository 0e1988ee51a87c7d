package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tornevan.circle.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;


/**
 * Drives a signed-in parent around the account screens as a user would: skipping profile setup,
 * the Manage section's rows, signing out and in again. Holds no app logic.
 */
public final class Account {
    private Account() {
    }

    /** On the profile-setup screen: Back, then "Skip" if it asks (before onboarding is done); returns home. */
    public static Activity skipProfileSetup(Activity setup) {
        setup.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        if (shadowOf(Device.application()).peekNextStartedActivity() == null) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return Device.follow(setup);
    }

    /**
     * Waits until the home section shown now has the given view visible, and taps it. The section
     * recreates itself when its data changes, so a view read before that belongs to a detached one.
     */
    public static void tapInHomeSection(Activity home, int id) {
        FragmentManager fragments = ((FragmentActivity) home).getSupportFragmentManager();
        Supplier<View> shown = () -> {
            Fragment section = fragments.findFragmentById(R.id.container_home);
            return section == null || section.getView() == null ? null : section.getView().findViewById(id);
        };
        if (!AccountScreens.waitFor(() -> shown.get() != null && shown.get().getVisibility() == View.VISIBLE)) {
            throw new AssertionError("not shown on the home section: " + home.getResources().getResourceEntryName(id));
        }
        shown.get().performClick();
    }

    /** Opens the Manage section from the home screen's menu. */
    public static void openManage(Activity home) {
        home.findViewById(R.id.trManage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row that shows this text. */
    public static void tapRow(Activity screen, String text) {
        View view = Device.find(screen.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new IllegalStateException("no row shows " + text + "\n" + Device.describe(screen));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From home: Manage, "Sign out", then "Get started", "Log in" and the login form; returns where it lands. */
    public static Activity signOutAndIn(Activity home, String email, String password) {
        openManage(home);
        tapRow(home, home.getString(R.string.signout));
        Activity splash = Device.await(home);
        splash.findViewById(R.id.btnContinue).performClick();
        Activity crossroads = Device.follow(splash);
        crossroads.findViewById(R.id.btnLogin).performClick();
        return Parent.logIn(Device.follow(crossroads), email, password);
    }
}
