/*
 * Passes each Window.Callback event it implements straight to one callback fixed at construction
 * and returns that callback's answer untouched. A subclass can override single methods and call
 * super to keep the rest of the chain. Wrappers can be stacked on wrappers, with
 * getWrappedCallback reaching one level down.
 */
package ui.callback;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

/**
 * Basic wrapper that delegates to a supplied WindowCallback.
 * This is useful for composing window callbacks together.
 * By default, all methods are delegated.
 */
public class WindowCallbackWrapper implements Window.Callback {
    /**
     * Set once in the constructor, never null, and read directly by each forwarding method.
     */
    final Window.Callback wrapped;

    public WindowCallbackWrapper(Window.Callback wrapped) {
        // Rejecting null here spares every forwarding method its own null check.
        if (wrapped == null) {
            throw new IllegalArgumentException("Window callback may not be null");
        }
        this.wrapped = wrapped;
    }

    /**
     * Returns the wrapped window callback
     */
    public final Window.Callback getWrappedCallback() {
        // Final, so subclasses cannot change it; on nested wrappers, each call steps one level
        // inward.
        return wrapped;
    }

    /**
     * Dispatch results are the wrapped callback's, so true still means the event was consumed
     * further down.
     */
    @Override
    public boolean dispatchGenericMotionEvent(final MotionEvent event) {
        return wrapped.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // An override can return true before calling super to keep a key from ever reaching the
        // wrapped callback.
        return wrapped.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(final KeyEvent event) {
        return wrapped.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        return wrapped.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        return wrapped.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(final MotionEvent event) {
        return wrapped.dispatchTrackballEvent(event);
    }

    @Override
    public void onActionModeFinished(final ActionMode mode) {
        wrapped.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(final ActionMode mode) {
        wrapped.onActionModeStarted(mode);
    }

    @Override
    public void onAttachedToWindow() {
        wrapped.onAttachedToWindow();
    }

    /**
     * A false answer from the wrapped callback keeps the panel hidden, and the wrapper passes that
     * on.
     */
    @Override
    public boolean onCreatePanelMenu(final int featureId, final Menu menu) {
        return wrapped.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(final int featureId) {
        return wrapped.onCreatePanelView(featureId);
    }

    @Override
    public void onDetachedFromWindow() {
        wrapped.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        return wrapped.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(final int featureId, final Menu menu) {
        return wrapped.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(final int featureId, final Menu menu) {
        wrapped.onPanelClosed(featureId, menu);
    }

    @Override
    public void onPointerCaptureChanged(final boolean hasCapture) {
        wrapped.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public boolean onPreparePanel(final int featureId, final View view, final Menu menu) {
        return wrapped.onPreparePanel(featureId, view, menu);
    }

    /**
     * The wrapped callback adds its groups to the given list; the wrapper contributes none itself.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        wrapped.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    /**
     * Each onSearchRequested overload forwards to its own counterpart, so overriding one leaves
     * the other going straight through.
     */
    @Override
    public boolean onSearchRequested(final SearchEvent searchEvent) {
        return wrapped.onSearchRequested(searchEvent);
    }

    @Override
    public void onWindowAttributesChanged(final WindowManager.LayoutParams attrs) {
        wrapped.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        wrapped.onWindowFocusChanged(hasFocus);
    }

    /**
     * Likewise each onWindowStartingActionMode overload forwards separately; a subclass overriding
     * only one still lets the other reach the wrapped callback.
     */
    @Override
    public ActionMode onWindowStartingActionMode(final ActionMode.Callback callback) {
        return wrapped.onWindowStartingActionMode(callback);
    }

    @Override
    public boolean onSearchRequested() {
        return wrapped.onSearchRequested();
    }

    @Override
    public ActionMode onWindowStartingActionMode(final ActionMode.Callback callback, final int type) {
        return wrapped.onWindowStartingActionMode(callback, type);
    }
}
