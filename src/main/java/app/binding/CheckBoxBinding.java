/*
 * Wraps a CheckBox view as a ViewBinding: bind checks for null and casts the view, and getRoot
 * returns that same instance.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;

import androidx.viewbinding.ViewBinding;

/**
 * Binding dla checkbox
 *
 */
public final class CheckBoxBinding implements ViewBinding {
  private final CheckBox rootView;

  private CheckBoxBinding(CheckBox rootView) {
    this.rootView = rootView;
  }

  @Override
  public CheckBox getRoot() {
    return rootView;
  }

  public static CheckBoxBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A view that is not a CheckBox throws ClassCastException here.
    return new CheckBoxBinding((CheckBox) rootView);
  }
}
