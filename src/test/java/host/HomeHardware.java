package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.telleria.circlehome.hw.ui.FindHWActivity;
import com.telleria.circlehome.hw.ui.SuccessActivity;
import com.tornevan.circle.R;

import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.reflector.Reflector;

import java.time.Duration;

/**
 * Drives the home hardware's screens as a parent would: from the home screen's banner through the
 * setup steps, tapping the buttons each screen shows. It lets the main looper's clock run with the
 * wall clock while the app waits on the hardware (its screens post delayed steps). Holds no app logic.
 */
public final class HomeHardware {
    private HomeHardware() {
    }

    /** Signs a parent up, skips profile set-up (back, "Skip") and returns the home screen. */
    public static Activity home(String email, String password) {
        shadowOf(Device.application()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        Activity landing = Parent.signUp(email, password);
        landing.onBackPressed();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        return Device.follow(landing);
    }

    /**
     * Signs a parent up and sets the hardware up over Ethernet from the home screen's banner
     * (through the cables, router, power and Wi-Fi steps); returns the screen it lands on once the
     * hardware is found and paired (or after a minute).
     */
    public static Activity pairOverEthernet(String email) {
        Activity screen = tap(home(email, "Passw0rd!x"), R.id.container_homebase);
        screen = continueTo(screen, FindHWActivity.class, R.id.btnContinue);
        return waitFor(screen, SuccessActivity.class, 60);
    }

    /** Opens the app again from the launcher and returns the screen it settles on. */
    public static Activity reopen() {
        return waitFor(Device.launch(), 5);
    }

    /**
     * The screen on top has finished: the system resumes the screen under it, which it paused when
     * covered (Device.follow leaves a covered screen resumed, so it is paused here first); then
     * follows what it starts.
     */
    public static Activity resume(Activity under) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(under);
        Reflector.reflector(ActivityReflector.class, under).performResume(true, "resume()");
        return Device.follow(under);
    }

    /**
     * The phone joins a Wi-Fi network (as its user does in the system's Wi-Fi settings): the
     * connection the app reads from WifiManager, with an address from the network's DHCP.
     */
    public static void joinPhoneWifi(String ssid) {
        WifiManager wifi = (WifiManager) Device.application().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** Taps the view of that id name (R.id.*) on the screen, then follows what the app starts. */
    public static Activity tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        if (view == null || !view.isShown()) {
            throw new AssertionError("no view " + screen.getResources().getResourceEntryName(id) + " on\n"
                    + Device.describe(screen));
        }
        Profiles.press(view);
        return Device.follow(screen);
    }

    /**
     * Opens the Settings section from the home screen: the menu icon, then "Settings" in the menu
     * (the host plays no drawer animation, so the item is tapped as the drawer starts to open).
     */
    public static Activity openSettings(Activity home) {
        tap(home, R.id.imgNavDrawerIcon);
        home.findViewById(R.id.trManage).performClick();
        return waitFor(home, 2);
    }

    /** Taps "Continue" on each set-up screen until the screen of that class shows. */
    public static Activity continueTo(Activity screen, Class<? extends Activity> target, int continueId) {
        for (int i = 0; i < 12 && !target.isInstance(screen); i++) {
            screen = tap(screen, continueId);
        }
        return screen;
    }

    /**
     * Lets up to the given seconds pass (main looper clock and wall clock together) until the app
     * starts another activity; then follows it. Returns the current one if none was started.
     */
    public static Activity waitFor(Activity current, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (shadowOf(Device.application()).peekNextStartedActivity() != null) {
                return Device.follow(current);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return current;
    }

    /** Waits (as waitFor) until the screen of that class shows. */
    public static Activity waitFor(Activity current, Class<? extends Activity> target, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!target.isInstance(current) && System.currentTimeMillis() < end) {
            current = waitFor(current, (int) Math.max(1, (end - System.currentTimeMillis()) / 1000));
        }
        return current;
    }

    /** Taps the row (the clickable view around it) that shows this text; fails if none shows it. */
    public static Activity tapText(Activity screen, String text) {
        View view = Device.find(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on\n" + Device.describe(screen));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        Profiles.press(view);
        return Device.follow(screen);
    }

    /** Lets up to the given seconds pass (as waitFor) until the screen shows this text. */
    public static boolean waitForText(Activity screen, String text, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (Device.find(screen.getWindow().getDecorView(), text) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return Device.find(screen.getWindow().getDecorView(), text) != null;
    }


    /** Whether the dialog shown last is showing and shows this text. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && Device.find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** Taps a button of the dialog shown last. */
    public static void answerDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            throw new AssertionError("no dialog shown");
        }
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
