/*
 * Gives a view a context themed by its materialThemeOverlay, with the view's own theme attribute
 * layered on top. wrapWithOverlay reads the overlay first, honouring the default style attribute
 * and resource. Only then does it read the theme attributes from the XML alone, and it returns the
 * input context untouched when there is nothing to apply.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.R;

import ui.callback.ThemedContextWrapper;

/** Utilities for dealing with theme overlays */
public class ThemeOverlayUtils {

    /**
     * Read by position: index 0 is the platform theme attribute, index 1 the library's.
     */
    private static final int[] THEME_ATTRS = new int[] {
            android.R.attr.theme,
            R.attr.theme
    };

    private static final int[] OVERLAY_ATTRS = new int[] {
            R.attr.materialThemeOverlay
    };

    /** Resolve the theme resource from xml */
    private static int resolveThemeAttr(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int androidThemeResId = a.getResourceId(0, 0);
        int appThemeResId = a.getResourceId(1, 0);
        a.recycle();
        // The platform attribute wins; the library one applies only when the first is unset (id
        // 0).
        return androidThemeResId != 0 ? androidThemeResId : appThemeResId;
    }

    /** Resolve the theme overlay from the materialThemeOverlay attribute */
    private static int resolveOverlayAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int themeOverlay = a.getResourceId(0, 0);
        a.recycle();
        return themeOverlay;
    }

    public static Context wrapWithOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int themeOverlay = resolveOverlayAttr(context, attrs, defStyleAttr, defStyleRes);
        // A context already wrapping this same overlay is not wrapped again, so nested views don't
        // stack it.
        boolean alreadyWrapped = (context instanceof ThemedContextWrapper)
                && ((ThemedContextWrapper) context).getThemeResId() == themeOverlay;
        if (themeOverlay != 0 && !alreadyWrapped) {
            Context wrapped = new ThemedContextWrapper(context, themeOverlay);
            // Apply the theme set on the view itself on top of the overlay
            int androidThemeAttr = resolveThemeAttr(context, attrs);
            if (androidThemeAttr != 0) {
                // Passing true lets the view's theme replace values the overlay already set.
                wrapped.getTheme().applyStyle(androidThemeAttr, true);
            }
            return wrapped;
        }
        return context;
    }

}
