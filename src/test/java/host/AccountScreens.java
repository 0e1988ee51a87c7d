package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tornevan.circle.R;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * Drives a parent's account screens as a user would: the skip of profile setup, the settings list,
 * the dialogs the app shows. Holds no app logic.
 */
public final class AccountScreens {
    private AccountScreens() {
    }

    /** Signs a new parent up, skips profile setup and returns the home screen. */
    public static Activity home(String email, String password) {
        return skipSetup(Parent.signUp(email, password));
    }

    /** Leaves profile setup by back and the dialog's Skip; returns the screen it lands on. */
    public static Activity skipSetup(Activity addProfile) {
        addProfile.onBackPressed();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        return Device.follow(addProfile);
    }

    /** Opens the settings section of the home screen and taps the row that shows this text. */
    public static void tapSetting(Activity home, String row) {
        home.findViewById(R.id.trManage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View view = Device.find(home.getWindow().getDecorView(), row);
        RecyclerView list = findList(home.getWindow().getDecorView());
        while (view == null && list != null && list.canScrollVertically(1)) {
            // Scrolls the list as a user would, a screen at a time.
            list.scrollBy(0, list.getHeight());
            shadowOf(Looper.getMainLooper()).idle();
            view = Device.find(list, row);
        }
        if (view == null) {
            throw new AssertionError("no row \"" + row + "\" on\n" + Device.describe(home));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the dialog shown last. */
    public static void tapDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the dialog showing now (as Device.describe lists them), or null. */
    public static String shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Settles the main looper while the app's background work runs, until the condition holds (10 s). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return condition.getAsBoolean();
    }
}
