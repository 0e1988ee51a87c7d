package app.ui.bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.telleria.circlehome.ui.ConfirmCancelChangesActivity;

/**
 * Static view helpers; UiHelper extends this class, so they are also reachable as UiHelper.x.
 */
public class ViewUtils {

    /**
     * Length of each half of the highlight pulse, in ms.
     */
    private static final int PULSE_MS = 120;

    public static void disableButton(View button) {
        button.setEnabled(false);
    }

    public static void performClick(View view) {
        view.performClick();
    }

    /**
     * VISIBLE when visible is true, GONE otherwise.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Draws attention to a view with one short pulse: up to 1.15 times its size and back.
     */
    public static void highlight(View view) {
        view.animate().cancel();
        view.animate().scaleX(1.15f).scaleY(1.15f).setDuration(PULSE_MS)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(PULSE_MS));
    }

    /**
     * Back-press handling for screens that cannot be left by Back: each given view is highlighted.
     */
    public static void handleBackPress(View... views) {
        for (View view : views) {
            highlight(view);
        }
    }

    /**
     * Shows the view's pressed state briefly, as if it had been tapped, without clicking it.
     */
    public static void animatePress(View view) {
        view.setPressed(true);
        view.postDelayed(() -> view.setPressed(false), PULSE_MS * 2);
    }

    /**
     * Fades the view out to 30% and back in once.
     */
    public static void flashView(View view) {
        view.animate().cancel();
        view.animate().alpha(0.3f).setDuration(PULSE_MS)
                .withEndAction(() -> view.animate().alpha(1f).setDuration(PULSE_MS));
    }

    /**
     * Stops any running animation and puts size, alpha and pressed state back to normal.
     */
    public static void resetView(View view) {
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
        view.setPressed(false);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Called from onPause with the content view: the soft keyboard is closed so it does not stay
     * up over the next screen. A null view does nothing.
     */
    public static void handlePause(Context context, View rootView) {
        if (rootView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * color is a color value, not a resource id.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * The activity's current status bar color, passed on to dialog activities so they keep it.
     */
    public static int getThemeColor(Activity activity) {
        return activity.getWindow().getStatusBarColor();
    }

    /**
     * Intent for the save/discard confirmation, carrying the caller's status bar color.
     */
    public static Intent getConfirmSaveIntent(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), ConfirmCancelChangesActivity.class);
        intent.putExtra("com.telleria.circlehome.EXTRA_COLOR", getThemeColor(activity));
        return intent;
    }

    /**
     * Recolors the current action bar title with a color value (its caller, UiHelper.setActionBarColor,
     * hands on a resolved color). Without an action bar or title nothing changes.
     */
    public static void setActionBarTitleColor(AppCompatActivity activity, int color) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null || actionBar.getTitle() == null) {
            return;
        }
        SpannableString title = new SpannableString(actionBar.getTitle());
        title.setSpan(new ForegroundColorSpan(color),
                0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(title);
    }
}
