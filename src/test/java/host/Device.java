package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a run: starts activities the way the system would (the launcher intent, or any
 * intent) and follows every activity the app then starts until the main looper is settled. It holds
 * no app logic.
 */
public final class Device {
    private static final int MAX_SCREENS = 20;

    private Device() {
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app by its launcher intent, as the home screen would. */
    public static Activity launch() {
        Application app = application();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        return start(intent);
    }

    /** Starts the activity an intent names, then follows the activities it starts. */
    public static Activity start(Intent intent) {
        return follow(open(intent));
    }

    /** Settles the main looper and opens each activity started since, returning the last one. */
    public static Activity follow(Activity current) {
        for (int i = 0; i < MAX_SCREENS; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(application()).getNextStartedActivity();
            if (next == null) {
                return current;
            }
            if (next.getComponent() == null
                    && next.resolveActivity(application().getPackageManager()) == null) {
                System.out.println("Left the app: " + next);
                return current;
            }
            current = open(next);
        }
        return current;
    }

    /**
     * Waits (up to ten seconds) while the app's background work runs, settling the main looper,
     * until an activity is started; then follows it. Returns the current one if none was.
     */
    public static Activity await(Activity current) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(application()).peekNextStartedActivity() != null) {
                return follow(current);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return current;
    }

    /** The first shown text view with exactly this text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity open(Intent intent) {
        Application app = application();
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen as a user sees it: the activity, then each text, field and button shown. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: ").append(activity.getClass().getName());
        if (activity.isFinishing()) {
            out.append(" (finishing)");
        }
        out.append('\n');
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            out.append("  field  [").append(field.getText()).append("] hint: ").append(field.getHint()).append('\n');
        } else if (view instanceof Button) {
            out.append("  button [").append(((Button) view).getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  text   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
