/*
 * Base activity that covers the screen with a loading fragment while work runs, blocks input
 * meanwhile, shows alert and confirmation dialogs, and runs lock-code and background-refresh
 * checks across the lifecycle. setLoading disables touch on the whole content tree and adds a
 * ProfileSyncFragment under TAG. hideLoadingAnimation finds that fragment by the same tag and
 * removes it; after the fade-out duration it clears loadingInProgress, runs the caller's callback
 * and re-enables touch. onPause stores the current time under "pausetime", onResume records the
 * resume time and may open the lock code screen, and onPostResume compares the two to decide on a
 * network refresh. One alertDialog field holds the latest dialog, so building a new one first
 * dismisses the old one if it is showing.
 */
package com.telleria.circlehome.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.bottomsheet.ViewUtils;

import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.net.NetworkHelper;
import com.telleria.circlehome.settings.ui.lockcode.EnterLockCodeActivity;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import lockcode.LockCodePrefs;

import java.util.Locale;

public abstract class LoadingBaseActivity extends ForcedUpdateActivity {

    /**
     * Set from setLoading's argument and cleared by handleLoadingHidden; while true, onBackPressed
     * keeps back presses away from the default handling.
     */
    protected boolean loadingInProgress = false;
    /**
     * Latest dialog built by showAlertDialog or showConfirmDialogWithMessage; dismissAlert uses it
     * to close that dialog before another is built.
     */
    protected androidx.appcompat.app.AlertDialog alertDialog;
    /**
     * Static, so one lock state is shared by every instance of every subclass; onResume reads it
     * to decide whether to open the lock code screen.
     */
    protected static boolean appLocked;
    /**
     * Cleared by screens that must never be covered by the lock screen (the lock code screens
     * themselves, confirmations).
     */
    protected boolean lockCheckEnabled = true;

    /**
     * Serves both as the log tag and as the fragment tag under which the loading fragment is added
     * and later looked up, so both uses depend on this one value.
     */
    private static final String TAG =
      "com.telleria.circlehome.ui.e";
    /**
     * Wall-clock time of the latest onResume, read by checkBackgroundRefresh; it stays 0 until the
     * first resume.
     */
    private long lastResumeTime = 0;

  /**
   * Returns the first child of the window's content frame, or null when that frame has no
   * children.
   */
  protected ViewGroup getContentChildView() {
    ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
    ViewGroup childView = (ViewGroup) contentView.getChildAt(0);
    return childView;
  }

  public static void lockApp() {
    appLocked = true;
  }

  public static void unlockApp() {
    appLocked = false;
  }

  static String getTag() {
    return TAG;
  }

  /**
   * With the loading fragment present, the fade-out length is read from the same animation used
   * for removal, so the callback waits until the animation ends. With no fragment, the callback
   * runs at once with an empty Message, and loadingInProgress and touch are left as they were.
   */
  public void hideLoadingAnimation(final Handler.Callback handleCallback) {
    final Fragment prevFrag = findCurrentFragment();
    if (prevFrag != null) {
      AppLog.logDebug(TAG, "hideLoadingAnimation frag: " + prevFrag);
      final FragmentManager fm = getSupportFragmentManager();
      final long duration = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.frag_fadeout).getDuration();
      try {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            replaceFragmentDelayed(fm, prevFrag, handleCallback,  duration);
          }
        });
      } catch (IllegalStateException ise) {
        // If posting fails, the callback still runs here, so the caller is not left waiting for
        // it.
        AppLog.logErrorWithThrowable(TAG, "hideLoadingAnimation ISE", ise);
        handleCallback.handleMessage(new Message());
      }
    } else {
      AppLog.logError(TAG, "hideLoadingAnimation no fragment to remove");
      handleCallback.handleMessage(new Message());
    }
  }

  // subclasses return false here to enable app locking in that activity
  protected boolean isLockDisabledHere() { return true; }
  /**
   * Largest gap in milliseconds between the stored pause time and the next resume that skips a
   * refresh; 60000 is one minute, and subclasses may override it.
   */
  protected int getBackgroundTimeoutMillis() { return 60000; }

  /**
   * Returns false only when the content frame is missing; otherwise the recursive enable or
   * disable is posted to the UI thread, and true is returned before it has run.
   */
  public boolean setTouchEnabled(final boolean isEnabled) {
    AppLog.logError(TAG, "setTouchEnabled enabled=" + isEnabled);
    ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
    if (rootView == null) {
      AppLog.logDebug(TAG, "setTouchEnabled rootView null");
      return false;
    }
    final ViewGroup finalRootView = rootView;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        setTouchEnabledForGroup(finalRootView, isEnabled);
      }
    });
    return true;
  }

  public void showAlertMessage(int resId) {
    showAlertTitled(null, getResources().getString(resId));
  }

  public void showAlertTitled(int titleResId, int messageResId) {
    showAlertTitled(getResources().getString(titleResId), getResources().getString(messageResId));
  }

  public void showAlertMessage(final String message) {
    showAlertTitled(null, message);
  }

  public void showAlertTitled(final String title, final String message) {
    AppLog.logDebug(TAG, "showAlert: " + message);
    showAlertDialog(title, message, null, null);
  }

  /**
   * The dialog is built on the UI thread, so this can be called from any thread; a null title
   * leaves the dialog untitled.
   */
  public void showAlertDialog(String title, String message,
                              DialogInterface.OnClickListener okListener,
                              DialogInterface.OnCancelListener cancelListener) {
    runOnUiThread(new AlertRunnable(okListener, cancelListener).setArgs(this, message, title));
  }

  /**
   * Carries the dialog arguments to the UI thread; setArgs returns the same instance so it can be
   * passed straight to runOnUiThread.
   */
  private class AlertRunnable implements Runnable {
    private String message;
    private Activity activity;
    private String title;
    private final DialogInterface.OnClickListener okListener;
    private final DialogInterface.OnCancelListener cancelListener;

    AlertRunnable(DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
      this.okListener = okListener;
      this.cancelListener = cancelListener;
    }

    Runnable setArgs(LoadingBaseActivity activity, String message, String title) {
      this.message = message;
      this.activity = activity;
      this.title = title;
      return this;
    }

    public void run() {
      // Nothing is shown for an activity that is already finishing.
      if (activity != null && !activity.isFinishing()) {
        // Dismiss any previous active alert dialog
        dismissAlert();

        androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        alertBuilder.setMessage(message);

        if (title != null) {
          alertBuilder.setTitle(title);
        }

        // The label is the fixed text OK rather than a string resource; with a null okListener,
        // tapping it just closes the dialog.
        alertBuilder.setNeutralButton("OK", okListener);

        alertBuilder.setOnCancelListener(cancelListener);
        AppLog.logDebug(getTag(), "Showing alert dialog: " + message);
        alertDialog = alertBuilder.create();
        if (activity != null && !activity.isFinishing()) {
          alertDialog.show();
        }
      }
    }

  }

  /**
   * Only a dialog that is still showing is dismissed and cleared; one already closed stays
   * referenced until it is replaced.
   */
  private void dismissAlert() {
    if (alertDialog != null && alertDialog.isShowing()) {
      alertDialog.dismiss();
      alertDialog = null;
    }
  }

  /**
   * Touch is disabled first, then the loading fragment is added on the UI thread. The flag takes
   * the argument even when it is false, but the fragment is shown either way.
   */
  public void setLoading(final boolean inProgress) {
    setTouchEnabled(false);
    loadingInProgress = inProgress;
    try {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showLoadingAnimation();
        }
      });
    } catch (IllegalStateException ise) {
      AppLog.logErrorWithThrowable(TAG, "showLoadingAnimation ISE", ise);
    }
  }

  /**
   * commitNowAllowingStateLoss puts the fragment in place at once and does not throw after the
   * activity's state is saved. If a fragment under TAG already exists, the new instance is simply
   * discarded, so repeated calls add only one.
   */
  private void showLoadingAnimation() {
    ProfileSyncFragment frag = new ProfileSyncFragment();
    AppLog.logError(TAG, "showLoadingAnimation frag: " + frag);
    final FragmentManager fm = getSupportFragmentManager();
    Fragment prevFrag = findCurrentFragment();
    if (prevFrag != null) {
      AppLog.logDebug(TAG,
        "showLoadingAnimation: prevFrag is already initialized, tag: " + TAG + " state: "
        + prevFrag.getLifecycle().getCurrentState());
    } else {
      AppLog.logError(TAG, "showLoadingAnimatio: prevfrag == null, adding new w/ tag: " + TAG);
      fm.beginTransaction()
        .setCustomAnimations(R.anim.frag_fadein, R.anim.frag_fadeout)
        .add(android.R.id.content, frag, TAG)
        .commitNowAllowingStateLoss();
    }
  }

  private Fragment findCurrentFragment() {
    return getSupportFragmentManager().findFragmentByTag(TAG);
  }

  private void notifyApplicationResumed() {
    CircleHomeApplication.onActivityResumed(getApplicationContext());
  }

  /**
   * Runs once the fade-out delay has passed; the callback, if any, gets an empty Message, and
   * touch is restored only after it returns.
   */
  private void handleLoadingHidden(final Handler.Callback handleCallback) {
    if (loadingInProgress)
            loadingInProgress = false;
    if (handleCallback != null) {
      Message msg = new Message();
      handleCallback.handleMessage(msg);
    }
    setTouchEnabled(true);
    AppLog.logDebug(TAG, "hideLoadingAnimation handleCallback");
  }

  /**
   * The fragment is removed at once. The Handler posts the completion to the current thread's
   * Looper, which is the UI thread when reached through runOnUiThread, delayed by the fade-out
   * duration.
   */
  private void replaceFragmentDelayed(FragmentManager fm, Fragment frag, final Handler.Callback handleCallback, final long duration) {
    fm.beginTransaction()
      .setCustomAnimations(R.anim.frag_fadein, R.anim.frag_fadeout)
      .remove(frag)
      .commitNowAllowingStateLoss();

    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        handleLoadingHidden(handleCallback);
      }
    }, duration);
  }

  private void setTouchEnabledForGroup(ViewGroup viewGroup, boolean isEnabled) {
    setTouchEnabledForView(viewGroup, isEnabled);
  }

  /**
   * Depth first over the view and all its descendants; an exception from one child is logged, and
   * the remaining siblings are still processed.
   */
  private void setTouchEnabledForView(View view, boolean isEnabled) {
    view.setEnabled(isEnabled);
    if (!(view instanceof ViewGroup)) return;
    ViewGroup group = (ViewGroup) view;
    int count = group.getChildCount();
    for (int i = 0; i < count; i++) {
      try {
        setTouchEnabledForView(group.getChildAt(i), isEnabled);
      } catch (Exception e) {
        AppLog.logWarningWithThrowable(TAG, "setTouchEnabledForView Error releasing views ", e);
      }
    }
  }

  // Clears backgrounds recursively and removes child views; adapter views and swipe layouts keep their children
  private void releaseViews(View view) {
    if (view == null) {
      AppLog.logWarning(TAG, "releaseViews view is null");
      return;
    }
    // Detaching the drawable's callback drops its reference back to the view, so a drawable that
    // outlives the activity does not keep the view alive.
    if (view.getBackground() != null) {
      view.getBackground().setCallback(null);
    }
    view.setBackground(null);
    // AdapterView does not support removeAllViews and throws on it, so adapter views keep their
    // children; swipe refresh layouts are skipped as well.
    if (view instanceof ViewGroup && !(view instanceof AdapterView)
        && !(view instanceof SwipeRefreshLayout)) {
      ViewGroup group = (ViewGroup) view;
      int count = group.getChildCount();
      if (count > 0) {
        for (int i = 0; i < count; i++) {
          try {
            releaseViews(group.getChildAt(i));
          } catch (Exception e) {
            AppLog.logErrorWithThrowable(TAG, "releaseViews Error releasing views ", e);
          }
        }
        group.removeAllViews();
      }
    }
  }

  /**
   * Example: a pause at 1,000,000 ms and a resume at 1,070,000 ms give 70,000, above the default
   * 60000, so a refresh starts. With no stored pause time the gap is 0 and nothing happens. The
   * stored value is written by every subclass's onPause, so switching between this app's screens
   * leaves only a short gap. A stored value that is not a number makes Long.parseLong throw.
   */
  private void checkBackgroundRefresh() {
    Context context = getApplicationContext();
    String pauseTimeString = CircleMediaDatabase.get(context).getValue("pausetime");
    long lastPauseTime;
    if (pauseTimeString == null) {
      lastPauseTime = lastResumeTime;
    } else {
      lastPauseTime = Long.parseLong(pauseTimeString);
    }
    long resumeTime = lastResumeTime;
    AppLog.logDebug(TAG,
      String.format(Locale.US, "checkBackgroundRefresh lastResumeTime: %d, lastPauseTime: %d",
        Long.valueOf(resumeTime), Long.valueOf(lastPauseTime)));
    if (resumeTime - lastPauseTime > getBackgroundTimeoutMillis()) {
      AppLog.logDebug(TAG, "checkBackgroundRefresh bg threshold exceeded");
      NetworkHelper.refresh(context);
    }
  }

  public void showConfirmDialog(int titleResId, int messageResId, int okResId, int cancelResId, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
    showConfirmDialogWithMessage(titleResId, getString(messageResId), okResId, cancelResId, confirmListener, cancelListener);
  }

  /**
   * A title of R.string.empty means no custom title. The message is wrapped in a black font tag
   * and parsed as HTML, so any markup in it takes effect. Back and outside touches do not close
   * the dialog, and the negative button appears only for a non-null cancelListener. Unlike
   * showAlertDialog, this builds the dialog on the calling thread, so it must be called on the UI
   * thread.
   */
  public void showConfirmDialogWithMessage(int title, String message, int okString, int cancelString, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
    dismissAlert();
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
    LayoutInflater inflater = getLayoutInflater();
    View customTitle = inflater.inflate(R.layout.item_alertdialogcustomtitle, null);
    if (title != R.string.empty) {
      TextView titleView = (TextView) customTitle.findViewById(R.id.txtCustomTitle);
      titleView.setText(title);
      builder.setCustomTitle(customTitle);
    }
    builder.setMessage(Html.fromHtml("<font color='#000000'>" + message + "</font>"));
    builder.setPositiveButton(okString, confirmListener);
    if (cancelListener != null)
      builder.setNegativeButton(cancelString, cancelListener);
    builder.setCancelable(false);
    alertDialog = builder.create();
    alertDialog.setCancelable(false);
    alertDialog.show();
  }

  /**
   * Starts the confirm/cancel screen for a result under request code rc, passing ruleType as the
   * EXTRA_COLOR extra.
   */
  public void startConfirmCancelChanges(int rc, int ruleType) {
    Intent i = new Intent();
    i.setClass(getApplicationContext(), ConfirmCancelChangesActivity.class);
    i.putExtra("com.telleria.circlehome.EXTRA_COLOR", ruleType);
    startActivityForResult(i, rc);
  }

  /**
   * While loading, back never reaches the default handling: it goes to the loading fragment when
   * that is a ProfileSyncFragment and is otherwise dropped.
   */
  @Override
  public void onBackPressed() {
    Fragment prevFrag = findCurrentFragment();
    if (this.loadingInProgress) {
      if (prevFrag instanceof ProfileSyncFragment) {
        ((ProfileSyncFragment)prevFrag).handleBackPress();
      }
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppLog.logError(TAG, "onCreate");
    super.onCreate(savedInstanceState);
  }

  /**
   * Views are released after super.onDestroy. Only the content frame's first child is walked, and
   * failures are logged rather than rethrown.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    AppLog.logDebug(TAG, "onDestroy " + hashCode());
    ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
    if (contentView == null) {
      AppLog.logWarning(TAG, "onDestroy content null, can't release views");
      return;
    }
    try {
      releaseViews(contentView.getChildAt(0));
    } catch (Exception e) {
      AppLog.logErrorWithThrowable(TAG, "onDestroy Error while releasing views ", e);
    }
  }

  /**
   * The pause time goes to the shared database so the next onPostResume, in this or any other
   * subclass, can measure the time spent away.
   */
  @Override
  protected void onPause() {
    super.onPause();
    Context context = getApplicationContext();
    String pauseTime = Long.toString(System.currentTimeMillis());
    AppLog.logDebug(TAG, "onPause lastPauseTime: " + pauseTime);
    CircleMediaDatabase.get(context).storeValue("pausetime", pauseTime);
    ViewUtils.handlePause(context, findViewById(android.R.id.content));
  }

  /**
   * Runs after onResume has set lastResumeTime, which checkBackgroundRefresh relies on.
   */
  @Override
  protected void onPostResume() {
    super.onPostResume();
    checkBackgroundRefresh();
    notifyApplicationResumed();
  }

  @Override
  protected void onResume() {
    AppLog.logDebug(TAG, "onResume " + hashCode());
    super.onResume();
    lastResumeTime = System.currentTimeMillis();
    AppLog.logDebug(TAG,
      String.format("onResume sAppLocked=%b, disableLockInThisActivity=%b", Boolean.valueOf(appLocked),
        Boolean.valueOf(isLockDisabledHere())));
    // The lock screen opens only when this instance allows checks, the subclass has made
    // isLockDisabledHere return false, the static flag is set and a lock code is stored. appLocked
    // is not cleared here.
    if (lockCheckEnabled && !isLockDisabledHere() && appLocked) {
      Context context = getApplicationContext();
      if (LockCodePrefs.INSTANCE.getLockCode(context) == null) {
        AppLog.logDebug(TAG, "onResume null lock code, not starting lock code activity");
        return;
      }
      AppLog.logDebug(TAG, "onResume starting lock code activity");
      Intent intent = new Intent();
      intent.setClass(context, EnterLockCodeActivity.class);
      startActivity(intent);
    }
  }

  @Override
  protected void onStart() {
    AppLog.logError(TAG, "onStart");
    super.onStart();
  }

  @Override
  protected void onStop() {
    AppLog.logError(TAG, "onStop");
    super.onStop();
  }

}
