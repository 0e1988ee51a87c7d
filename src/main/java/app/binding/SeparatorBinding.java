package app.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * Binding (wiązania) widoków dla separatora
 *
 */
public final class SeparatorBinding implements ViewBinding {
  private final View rootView;

  private SeparatorBinding(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  /**
   * Accepts any View type, so no cast can fail. Only null is rejected.
   */
  public static SeparatorBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SeparatorBinding(rootView);
  }
}
