package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telleria.circlehome.model.admin.auth.AdminAuthInfo;
import com.tornevan.circle.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the profile screens as a parent would, with the device's clock running while it waits
 * (animations and delayed hand-offs then end as on a device), and reads the account back from the
 * stand-in over HTTPS with the app's own token, as the app queries it. Holds no app logic.
 */
public final class Family {
    private static final long STEP_MS = 20;
    /** The e-mail of the parent signed up last by addChild. */
    private static String email;

    private Family() {
    }

    /** Signs a new parent up and adds a child through the whole wizard; the "profile is ready" screen. */
    public static Activity addChild(String name, int levelToggle) {
        email = "parent" + System.nanoTime() + "@example.com";
        return addProfile(Parent.signUp(email, "Passw0rd!23"), name, levelToggle);
    }

    /**
     * From the screen that begins a profile's set-up (after sign-up, or after "Add another
     * profile"), adds a child through the wizard; the "profile is ready" screen.
     */
    public static Activity addProfile(Activity screen, String name, int levelToggle) {
        screen.findViewById(R.id.btnAdminObContinue).performClick();
        screen = Device.follow(screen);
        Parent.type(screen, R.id.etProfileName, name);
        screen.findViewById(R.id.btnEditNext).performClick();
        screen = next(screen);
        if (screen.findViewById(R.id.btnContinue) != null) {
            // The set-up intro comes before the first profile's filter only.
            screen.findViewById(R.id.btnContinue).performClick();
            screen = next(screen);
        }
        Activity filter = screen;
        tap(filter, levelToggle);
        until(() -> filter.findViewById(R.id.btnSaveFilter).isEnabled(), 10_000);
        filter.findViewById(R.id.btnSaveFilter).performClick();
        Activity devices = next(filter);
        devices.findViewById(R.id.btnAdminObSecondary).performClick();
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        devices.findViewById(R.id.btnAdminObContinue).performClick();
        Activity outro = next(devices);
        if (outro.findViewById(R.id.btnContinue) == null) {
            return outro; // the outro, too, comes after the first profile only
        }
        outro.findViewById(R.id.btnContinue).performClick();
        return next(outro);
    }

    /** The e-mail of the parent signed up last. */
    public static String email() {
        return email;
    }

    /** A new parent with one child "Kid" (level Kid), on the home screen. */
    public static Activity homeWithKid() {
        Activity ready = addChild("Kid", R.id.filterlevelkid);
        ready.findViewById(R.id.btnDone).performClick();
        Activity home = next(ready);
        settle(1000);
        return home;
    }

    /** From home, taps a child's avatar: the screen it opens. */
    public static Activity openChild(Activity home, String name) {
        described(home, name).performClick();
        Activity opened = next(home);
        settle(500);
        return opened;
    }

    /** Lets the clock and background work run for a while, settling the main looper. */
    public static void settle(long ms) {
        until(() -> false, ms);
    }

    /** Lets time run (up to ten seconds) until the condition holds; returns whether it did. */
    public static boolean until(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Waits with the clock running until the app starts another activity, then follows it. */
    public static Activity next(Activity current) {
        until(() -> shadowOf(Device.application()).peekNextStartedActivity() != null, 15_000);
        return Device.follow(current);
    }

    /** Taps a view as a finger would: pressed, then clicked (toggles check the press). */
    public static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** The shown view whose content description is this text (e.g. a profile's avatar), or null. */
    public static View described(Activity screen, String description) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, description,
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /**
     * Pulls a swipe-to-refresh layout down past its trigger as a finger would, and lets its
     * spinner's animation run. The host never draws, so the spinner view's end of animation, which
     * a device's drawing pass delivers and on which the layout starts its refresh, is delivered
     * here once the animation has run.
     */
    public static void pullToRefresh(Activity screen, int id) {
        ViewGroup layout = screen.findViewById(id);
        long t = android.os.SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, 10 + 60 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 610, 0));
        View spinner = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof android.widget.ImageView) {
                spinner = layout.getChildAt(i);
            }
        }
        View animated = spinner;
        until(() -> animated.getAnimation() == null, 2_000);
        try {
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(spinner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle(200);
    }

    /** Answers the dialog shown last with one of its buttons (DialogInterface.BUTTON_*). */
    public static void answer(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is showing");
        }
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        settle(200);
    }

    /** Taps the shown text as a finger would: the nearest clickable view holding it. */
    public static void tapText(Activity screen, String text) {
        // A row still coming in (a list loading, a layout transition) is waited for, as a user would.
        if (!clickText(screen, text) && !until(() -> clickText(screen, text), 10_000)) {
            throw new AssertionError("no clickable \"" + text + "\" on " + screen.getClass().getSimpleName());
        }
    }

    private static boolean clickText(Activity screen, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            for (View v = view; v != null && v.isShown();
                    v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hands a finished screen's result back to the screen that started it for a result, as the
     * system does (the caller, paused under it, gets the result and then resumes), and settles.
     */
    public static void handBack(Activity caller, Activity finished) {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(caller);
        org.robolectric.shadows.ShadowActivity done = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
        system.callActivityOnResume(caller);
        settle(300);
    }

    /** The account as the service holds it (its QUERY/all answer). */
    public static JSONObject account() {
        return vc("QUERY/all", "");
    }

    /** A VC command sent with the app's own token, as the app sends it; its JSON answer. */
    public static JSONObject vc(String command, String query) {
        try {
            String token = AdminAuthInfo.getToken(Device.application());
            URL url = new URL("https://127.0.0.1:18082/api/" + command + "?" + query
                    + (query.isEmpty() ? "" : "&") + "token=" + URLEncoder.encode(token, "UTF-8"));
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) url.openConnection();
            InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
            try (InputStream body = in) {
                return new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The service's profile of this name, or null. */
    public static JSONObject profile(String name) {
        JSONArray users = account().optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            if (name.equals(users.optJSONObject(i).optString("name"))) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }
}
