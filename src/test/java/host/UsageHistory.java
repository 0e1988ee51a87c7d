package host;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tornevan.circle.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Drives a parent to a child's usage and history as a user would: gives a device seen on the
 * network to a child from its device settings, opens the usage screen past its one-time tour, and
 * taps a view inside the list row that shows a text. Remembers each activity the app creates, so a
 * screen opened under another (a tour over usage) can be found again. Holds no app logic.
 */
public final class UsageHistory {
    private static final List<Activity> CREATED = new ArrayList<>();
    private static Application watched;

    private UsageHistory() {
    }

    /** From now on, remembers each activity the app creates. */
    public static void watch() {
        if (watched == Device.application()) {
            return;
        }
        watched = Device.application();
        CREATED.clear();
        watched.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                CREATED.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The activity of this type the app created last (watch() first). */
    public static <T extends Activity> T created(Class<T> type) {
        for (int i = CREATED.size() - 1; i >= 0; i--) {
            if (type.isInstance(CREATED.get(i))) {
                return type.cast(CREATED.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " was created");
    }

    /**
     * From home, opens the devices section unless shown (past its one-time private-address note), the device
     * shown by this name, and its owner row; picks the profile in the list, whose result goes back
     * as the system would. Returns the device's settings screen.
     */
    public static Activity giveDevice(Activity home, String device, String profile) {
        if (Device.find(home.getWindow().getDecorView(), device) == null) {
            home.findViewById(R.id.imgDevices).performClick();
            Profiles.settle(1000);
            Activity note = Device.follow(home);
            if (note != home) {
                Profiles.tap(note, "OK");
            }
        }
        Activity settings = Profiles.tap(home, device);
        settings.findViewById(R.id.assignedownercontainer).performClick();
        Profiles.settle(500);
        Activity profiles = Device.follow(settings);
        tapInRow(profiles, profile, R.id.chkbox);
        Family.handBack(settings, profiles);
        Profiles.settle(1000);
        return settings;
    }

    /** Taps the profile screen's usage row; returns the usage screen, its tour (if shown) answered. */
    public static Activity openUsage(Activity profile) {
        watch();
        Activity shown = Profiles.tap(profile, "Usage");
        Profiles.settle(2000);
        shown = Device.follow(shown);
        if (shown.getClass().getSimpleName().equals("UsageTourModalActivity")) {
            Profiles.tap(shown, "OK");
        }
        return created(com.telleria.circlehome.usage.ui.UsageActivity.class);
    }

    /**
     * Taps, in the list row that shows this text, the view of this id (0: the row itself); returns
     * the screen the app shows then.
     */
    public static Activity tapInRow(Activity screen, String text, int id) {
        if (Device.find(screen.getWindow().getDecorView(), text) == null) {
            throw new AssertionError("no \"" + text + "\" on\n" + Device.describe(screen));
        }
        tapInRow(screen.getWindow().getDecorView(), text, id);
        return Device.follow(screen);
    }

    /** As above, for the first row under this view that shows the text. */
    public static void tapInRow(View within, String text, int id) {
        View row = Device.find(within, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        Profiles.press(id == 0 ? row : row.findViewById(id));
        Profiles.settle(500);
    }

    /** A time days from today (0 today, -1 yesterday), minutes after midnight, as a visit's time. */
    public static long today(int days, int minutes) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTimeInMillis() + minutes * 60_000L;
    }
}
